package com.xj.miremex.actions.view;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.modeltree.ModelTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Collapse All of the model tree: collapses every node of the tree, down from its root.
 */
public class CollapseAllAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final ModelTreeView treeView;

    /**
     * @param window the window of the tree
     * @param treeView the tree to collapse
     */
    public CollapseAllAction(IWorkbenchWindow window, ModelTreeView treeView) {
        this.treeView = treeView;
        setId("com.xj.miremex.actions.view.CollapseAllAction"); //$NON-NLS-1$
        setText(ActionLabels.collapseAllText);
        setImageDescriptor(im.findImage("CollapseAll", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
    }

    @Override
    public void run() {
        treeView.collapseAll();
    }
}
