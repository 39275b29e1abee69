package com.xj.miremex.actions;

import com.xj.miremex.objectmodel.elements.Model;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An action on the models of the selected elements: enabled while the window's selection holds an
 * element of a model.
 */
public abstract class AbstractModelsAction extends AbstractSelectionListenerAction {

    /** The models of the selected elements, each once, in the order of the selection. */
    protected List<Model> models = Collections.emptyList();

    protected AbstractModelsAction(IWorkbenchWindow window) {
        super(window);
        setEnabled(false);
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        models = ActionUtilities.getSelectedModels(actualSelecton);
        setEnabled(!models.isEmpty());
    }
}
