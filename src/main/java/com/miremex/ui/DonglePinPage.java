package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the licence wizard that asks for the PIN of the licence dongle, when the dongle wants
 * one. The wizard checks the PIN with the dongle on Next.
 */
final class DonglePinPage extends BasePage {

    private Text pinText;

    protected DonglePinPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        new Label(container, SWT.LEFT).setText(UiMessages.PIN_LABEL);
        pinText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        GridData gridData = new GridData();
        gridData.horizontalIndent = 5;
        gridData.widthHint = 100;
        pinText.setLayoutData(gridData);
        setControl(container);
    }

    /**
     * @return the PIN as typed, trimmed; the wizard reads it as a number
     */
    public String getPin() {
        return pinText.getText().trim();
    }

    /**
     * Next is always enabled: the wizard checks the PIN when it is pressed (asking the wizard for
     * the next page here would check it already).
     */
    @Override
    public boolean canFlipToNextPage() {
        return true;
    }
}
