/*
 * Closes every model in the workspace by handing a copy of the workspace's model list to
 * CloseAction.closeModels, which removes each model in turn.
 */
package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Closes every open model.
 */
public class CloseAllAction extends Action {

    public CloseAllAction(IWorkbenchWindow window) {
        setId("com.xj.miremex.actions.file.CloseAllAction"); //$NON-NLS-1$
        setText(ActionLabels.closeAllText);
    }

    @Override
    public void run() {
        // Removing a model changes the workspace's own list, so the models to close are taken from
        // a copy.
        CloseAction.closeModels(new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels()));
    }
}
