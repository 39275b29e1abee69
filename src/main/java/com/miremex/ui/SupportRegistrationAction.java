/*
 * Menu action that opens a license wizard in a dialog on the active workbench window. When the
 * dialog closes with OK, it refreshes the support action's image, resets the cached license
 * modification and updates the support-expired status line.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.application.MireMexActionBarAdvisor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SupportRegistrationAction extends Action {

    private SupportServicesAction supportAction;
        
    public SupportRegistrationAction(IWorkbenchWindow window, SupportServicesAction supportAction) {
            setText(DialogMessages.supportRegistrationText);
            setId(new PackedString(new long[]{-7061052357584882895L, -8313528706419346756L, -1182246842630231840L, -2227413135390064565L, 2797799228382806656L, -4737679458861433999L}).toString());
            this.supportAction = supportAction;
    }

    /**
     * Runs the action.
     */
    public void run() {
        LicenseWizard wizard = new LicenseWizard();

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // These assertions are checked only when assertions are enabled at run time.
        assert window != null;

        Shell shell = window.getShell();

        assert shell != null;

        ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard);
        if (dialog.open() == Window.OK) {
            // The support action may be absent, and then only the license cache and the status
            // line are updated.
            if (supportAction != null) {
                supportAction.updateImage();
            }
            LicenseManager.resetCachedModification();
            MireMexActionBarAdvisor.updateSupportExpiredStatusLine();
        }
    }

}
