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
 * Closes the open models but those of the selected elements.
 */
public class CloseOthersAction extends AbstractSelectionListenerAction {

    private List<Model> models = Collections.emptyList();

    public CloseOthersAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CloseOthersAction"); //$NON-NLS-1$
        setText(ActionLabels.closeOthersText);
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
        List<Model> others = new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels());
        others.removeAll(models);
        CloseAction.closeModels(others);
    }
}
