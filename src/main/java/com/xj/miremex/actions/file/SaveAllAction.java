/*
 * Saves each dirty model in the workspace after applying pending changes, reporting each failed
 * save without stopping the others.
 */
package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Saves every open model that has unsaved changes to its file.
 */
public class SaveAllAction extends Action {

    public SaveAllAction(IWorkbenchWindow window) {
        setId("com.xj.miremex.actions.file.SaveAllAction"); //$NON-NLS-1$
        setText(ActionLabels.saveAllText);
    }

    @Override
    public void run() {
        // Runs before the dirty check and the saves, so both see the models with the pending
        // changes applied.
        ActionUtilities.applyChanges();
        for (Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())) {
            // Clean models are skipped; saveReporting shows an error for a model that fails and
            // returns false, and the loop goes on to the next model.
            if (model.isDirty()) {
                SaveAction.saveReporting(model);
            }
        }
    }
}
