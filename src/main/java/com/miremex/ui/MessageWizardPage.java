/*
 * Wizard page whose control is a status panel: setting an error message also switches the panel's
 * status flag, and showMessage puts text into the panel. The page offers no previous page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class MessageWizardPage extends WizardPage {

    private StatusComposite messagePanel;

    public MessageWizardPage() {
        super("");

        setTitle(UiMessages.messagePageTitle);
    }

    public void createControl(Composite parent) {
        messagePanel = new StatusComposite(parent);
        setControl(messagePanel);
    }

    public IWizardPage getPreviousPage() {
        return null;
    }
    
    public void setErrorMessage(String newMessage) {
        super.setErrorMessage(newMessage);
        // A non-null message sets the status and null clears it; the panel must already exist, so
        // createControl has to run first.
        messagePanel.setStatus(newMessage != null);
    }
    
    public void showMessage(String newMessage) {
        messagePanel.setMessage(newMessage);
    }

}
