package com.xj.miremex.actions;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers shared by the actions.
 */
public final class ActionUtilities {

    private ActionUtilities() {
    }

    /**
     * The models of the selected elements, each once, in the order of the selection.
     */
    public static List<Model> getSelectedModels(ISelection selection) {
        List<Model> models = new ArrayList<Model>();
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                Model model = element instanceof AbstractModelElement ? ((AbstractModelElement) element).getModel() : null;
                if (model != null && !models.contains(model)) {
                    models.add(model);
                }
            }
        }
        return models;
    }
}
