package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * File | Exit: closes the workbench, which asks about unsaved models as it closes.
 */
public class ExitAction extends Action {

    private final IWorkbenchWindow window;

    public ExitAction(IWorkbenchWindow window) {
        this.window = window;
        setId(ActionFactory.QUIT.getId());
        setText(ActionLabels.exitText);
        setActionDefinitionId("org.eclipse.ui.file.exit"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        window.getWorkbench().close();
    }
}
