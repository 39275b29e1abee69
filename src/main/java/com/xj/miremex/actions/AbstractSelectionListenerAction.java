/*
 * Stores the window given at construction and the selection last passed to selectionChanged. A
 * subclass that overrides selectionChanged calls super first, as AbstractModelsAction does, so
 * that actualSelecton is current before the subclass reads it.
 */
package com.xj.miremex.actions;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action of a workbench window that listens to the window's selection; subclasses read the last
 * selection from actualSelecton.
 */
public abstract class AbstractSelectionListenerAction extends Action implements ISelectionListener {

    /**
     * Made when the class loads, so MireMexUIPlugin.getDefault() must already give the plug-in by
     * then.
     */
    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    protected final IWorkbenchWindow window;
    protected ISelection actualSelecton;

    protected AbstractSelectionListenerAction(IWorkbenchWindow window) {
        this.window = window;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        actualSelecton = selection;
    }
}
