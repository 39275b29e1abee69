/*
 * Workbench action that opens a LicenseInfoDialog on its window's shell; its id and command id
 * come from PackedString values.
 */
package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class OpenAboutAction extends Action implements ActionFactory.IWorkbenchAction {

    private IWorkbenchWindow window;

    public OpenAboutAction(IWorkbenchWindow window) {
        // A null window is rejected here. After dispose sets it to null, run does nothing.
        if (window == null) {
            throw new IllegalArgumentException();
        }
        this.window = window;
        setText(ActionLabels.ABOUT);
        setToolTipText(ActionLabels.ABOUT);
        setId((new PackedString(new long[]{-6631719383029894747L, 8801286594828515623L}))
                .toString());
        setActionDefinitionId((new PackedString(new long[]{6567376434459808118L,
                4933590638129481183L, -9071707074031470634L,
                5169655556093209L, -2526436778181593142L})).toString());
    }

    @Override
    public void run() {
        if (window != null) {
            LicenseInfoDialog aboutDialog = new LicenseInfoDialog(window.getShell());
            aboutDialog.open();
        }
    }

    public void dispose() {
        // clear the window reference
        window = null;
    }
}
