/*
 * Information page that shows the system information icon on the left, a text label, and a link
 * that opens its own text in the browser. getPreviousPage returns null, so the user cannot go back
 * from here, and Next is always allowed.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

final class InfoWizardPage extends BasePage {
    protected InfoWizardPage(String name, String displayName, ImageDescriptor imageDescriptor) {
        super(name, displayName, imageDescriptor);
        setDescription(WizardMessages.INFO_PAGE_DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = SwtUiHelper.createGridComposite(parent, 2, false);
        // System images belong to the display, so this page does not dispose of it.
        final Image image = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        Composite imageComposite = new Composite(composite, SWT.NONE);
        imageComposite.setBackground(composite.getBackground());
        // The holder is exactly the size of the icon and spans three rows, so the text and the
        // link sit to its right in the second column.
        GridData gridData = new GridData(image.getBounds().width, image.getBounds().height);
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.verticalSpan = 3;
        imageComposite.setLayoutData(gridData);
        // The icon is drawn at the holder's origin each time it repaints.
        imageComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.drawImage(image, 0, 0);
            }
        });
        SwtUiHelper.createLabel(composite, WizardMessages.INFO_PAGE_TEXT);

        Link link = new Link(composite, SWT.NONE);
        link.setText("<a>" + WizardMessages.INFO_PAGE_LINK + "</a>");
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The link text also serves as the address that is opened.
                SwtUiHelper.openInBrowser(WizardMessages.INFO_PAGE_LINK);
            }
        });

        setControl(composite);
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public boolean canFlipToNextPage() {
        return true;
    }
}
