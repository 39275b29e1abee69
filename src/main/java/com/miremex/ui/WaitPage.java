package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page of the licence wizard shown when a request could not be sent: it says why, and Next
 * sends the request another way, through the web browser.
 */
final class WaitPage extends BasePage {

    private String statusText = ""; //$NON-NLS-1$
    private Label statusLabel;

    protected WaitPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        statusLabel = new Label(container, SWT.LEFT | SWT.WRAP);
        statusLabel.setText(statusText);
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        // wraps the text at the page's width rather than widening the page
        gridData.widthHint = 400;
        statusLabel.setLayoutData(gridData);
        setControl(container);
    }

    /**
     * @param text what happened to the request; shown at once if the page is already built
     */
    public void setStatusText(String text) {
        statusText = text;
        if (statusLabel != null && !statusLabel.isDisposed()) {
            statusLabel.setText(text);
            statusLabel.getParent().layout();
        }
    }

    /**
     * Next is always enabled: the wizard sends the request when it is pressed (asking the wizard
     * for the next page here would send it already).
     */
    @Override
    public boolean canFlipToNextPage() {
        return true;
    }
}
