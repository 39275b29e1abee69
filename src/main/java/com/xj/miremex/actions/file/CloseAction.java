package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Closes the models of the selected elements.
 */
public class CloseAction extends AbstractSelectionListenerAction {

    private List<Model> models = Collections.emptyList();

    public CloseAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CloseAction"); //$NON-NLS-1$
        setText(ActionLabels.CLOSE_TEXT);
        setEnabled(false);
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        models = ActionUtilities.getSelectedModels(actualSelecton);
        setEnabled(!models.isEmpty());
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
