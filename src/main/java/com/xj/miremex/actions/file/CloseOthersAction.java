/*
 * Closes every open model except those of the current selection: it copies the workspace's models,
 * drops the selected ones held by AbstractModelsAction, and hands the rest to
 * CloseAction.closeModels.
 */
package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Closes the open models but those of the selected elements.
 */
public class CloseOthersAction extends AbstractModelsAction {

    public CloseOthersAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CloseOthersAction"); //$NON-NLS-1$
        setText(ActionLabels.closeOthersText);
    }

    @Override
    public void run() {
        List<Model> others = new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels());
        // removeAll matches by equals, so a selected model stays open; when models is empty, every
        // open model is closed.
        others.removeAll(models);
        CloseAction.closeModels(others);
    }
}
