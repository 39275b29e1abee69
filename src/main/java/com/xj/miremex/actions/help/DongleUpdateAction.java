package com.xj.miremex.actions.help;

import com.miremex.ui.LicenseWizard2;
import com.miremex.ui.UiMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Updates the licence on the USB licence dongle: opens the wizard that writes a licence file to
 * the dongle. Offered in the Help menu and on the first page of the licence wizard.
 */
public class DongleUpdateAction extends Action {

    public DongleUpdateAction() {
        setId("com.xj.miremex.actions.help.DongleUpdateAction"); //$NON-NLS-1$
        setText(UiMessages.UPDATE_DONGLE_OPTION);
    }

    @Override
    public void run() {
        // The active shell is the workbench window's, or the licence wizard's when run from there.
        new WizardDialog(Display.getDefault().getActiveShell(), new LicenseWizard2()).open();
    }
}
