/*
 * Wizard page showing a DialogPanel with a label, a header and a detail text, and optionally a
 * clickable model address. The texts passed to the constructor are held until createControl builds
 * the panel. The setters write straight to the panel, so they need createControl to have run
 * first. This page has no way back, and setting an error message also shows or hides the panel's
 * error display.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class DialogWizardPage extends WizardPage {
    private String headerText;
    private String detailText;
    private String labelText;
    private DialogPanel panel;
    private Link modelLink;
    private String modelUrl;

	public DialogWizardPage(String label, String header, String detail, ImageDescriptor image) {
		super("");
        labelText = label;
        headerText = header;
        detailText = detail;
        setImageDescriptor(image);
    }

    public void createControl(Composite parent) {
        panel = new DialogPanel(parent, labelText, headerText, detailText);
        setControl(panel);

        // Set the page title.
        setTitle(WizardMessages.DIALOG_PAGE_TITLE);
    }

    /**
     * Returning null disables Back, so the user cannot return to the previous page from here.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    public void setHeader(String header) {
        panel.setHeader(header);
    }

    public void setDetail(String detail) {
        panel.setDetail(detail);
    }

    /**
     * A non-null message shows the panel's error area, and null hides it again.
     */
    @Override
    public void setErrorMessage(String newMessage) {
        super.setErrorMessage(newMessage);
        panel.setErrorVisible(newMessage != null);
    }

    public void setLabel(String label) {
        panel.setLabel(label);
    }

    /**
     * Shows the address of the exported model, as a link that opens it in the browser, below the
     * detail text.
     */
    public void setModelUrl(final String url) {
        // The link is created only on the first call. Later calls just replace the text and the
        // address the listener reads, so links and listeners never pile up.
        if (modelLink == null) {
            modelLink = new Link(panel, SWT.NONE);
            modelLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            modelLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    SwtUiHelper.openInBrowser(modelUrl);
                }
            });
        }
        modelUrl = url;
        modelLink.setText("<a>" + url + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        // Lays out the panel again so that the new or changed link, which spans two columns, takes
        // its space.
        panel.layout(true);
    }
}
