/*
 * Toolbar action that refreshes whatever viewer it was given through setViewer. The constructor
 * sets only the label and icon, so a viewer has to be supplied separately.
 */
package com.xj.miremex.views.modeltree.actions;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;

public class RefreshTreeViewAction extends Action {

    private static final ImageManager imageManager =
            ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    private Viewer viewer;

    public RefreshTreeViewAction() {
        setText(ActionLabels.refresh);
        setImageDescriptor(imageManager.findImage("icons/etool16/Refresh_co.gif"));
    }

    @Override
    public void run() {
        // Until a viewer is set, or after null is set, running the action does nothing.
        if (viewer != null)
            viewer.refresh();
    }

    public Viewer getViewer() {
        return viewer;
    }

    public void setViewer(Viewer viewer) {
        this.viewer = viewer;
    }
}
