/*
 * Opens the program's own preferences dialog on the active window's shell. It uses the platform's
 * standard preferences action id.
 */
package com.xj.miremex.actions.window;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.MireMexPreferencesDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Tools | Preferences: opens the program's preferences dialog.
 */
public class ShowPreferencesAction extends Action {

    public ShowPreferencesAction() {
        // The platform's preferences id lets this action stand in the workbench's usual
        // preferences slot.
        setId(ActionFactory.PREFERENCES.getId());
        setText(ActionLabels.preferencesText);
    }

    @Override
    public void run() {
        new MireMexPreferencesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open();
    }
}
