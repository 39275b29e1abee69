package com.xj.miremex.actions;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Helpers shared by the actions.
 */
public final class ActionUtilities {

    private ActionUtilities() {
    }

    /**
     * Applies the edit in progress, such as a value being typed in the properties: the focus
     * leaves the control that has it, as when the user clicks elsewhere.
     */
    public static void applyChanges() {
        Display display = Display.getCurrent();
        Control focusControl = display == null ? null : display.getFocusControl();
        if (focusControl != null) {
            focusControl.getShell().setFocus();
        }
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

    /**
     * A path as given if it is absolute, else taken from the model's folder: the files that the
     * model names by their place in its folder, such as icons.
     */
    public static String makeAbsolutePath(String path, Model model) {
        File file = new File(path);
        return file.isAbsolute() ? path : new File(model.getModelFolder(), path).getPath();
    }
}
