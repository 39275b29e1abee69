package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Closes the models of the selected elements.
 */
public class CloseAction extends AbstractModelsAction {

    public CloseAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CloseAction"); //$NON-NLS-1$
        setText(ActionLabels.CLOSE_TEXT);
    }

    @Override
    public void run() {
        closeModels(models);
    }

    /**
     * Removes the models from the workspace; the views and editors of each close on its "Child
     * removed" event.
     */
    public static void closeModels(List<Model> models) {
        for (Model model : new ArrayList<Model>(models)) {
            MiremexWorkspace.getWorkspace().removeModelElement(model);
        }
    }
}
