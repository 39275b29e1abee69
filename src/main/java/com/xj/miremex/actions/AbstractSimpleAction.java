package com.xj.miremex.actions;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Plain action, optionally of a workbench window, with the image manager of the UI plug-in at
 * hand; subclasses set their id, text and image and do their work in run().
 */
public abstract class AbstractSimpleAction extends Action {

    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    protected final IWorkbenchWindow window;

    protected AbstractSimpleAction() {
        this(null);
    }

    protected AbstractSimpleAction(IWorkbenchWindow window) {
        this.window = window;
    }
}
