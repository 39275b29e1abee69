package com.xj.miremex.actions.svn;

import com.miremex.ui.DialogMessages;
import com.xj.miremex.ui.LicenseManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The licence check of the SVN team actions: as for commit, team work needs the professional
 * product with one of the team modifications (flags 4 or 8) in the licence.
 */
final class TeamFeatureCheck {

    private TeamFeatureCheck() {
    }

    /**
     * Reads the licence's modification (which asks for a licence while none is valid) and tells
     * the user when team work is not part of it.
     *
     * @return whether the licence allows team work
     */
    static boolean isAvailable(Shell shell) {
        long modification = LicenseManager.getCachedModification();
        if ((!LicenseManager.hasFlag(modification, 4L) && !LicenseManager.hasFlag(modification, 8L))
                || LicenseManager.getProductType() != LicenseManager.TYPE_PROFESSIONAL) {
            MessageDialog.openInformation(shell, "MireMex", DialogMessages.LIMIT_EXCEEDED); //$NON-NLS-1$
            return false;
        }
        return true;
    }
}
