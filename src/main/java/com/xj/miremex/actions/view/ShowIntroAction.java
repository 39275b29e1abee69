package com.xj.miremex.actions.view;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Help | Welcome: shows the intro (the welcome pages) in the window.
 */
public class ShowIntroAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final IWorkbenchWindow window;

    public ShowIntroAction(IWorkbenchWindow window) {
        this.window = window;
        setId(ActionFactory.INTRO.getId());
        setText(ActionLabels.welcomeText);
        setImageDescriptor(im.findImage("Welcome", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
    }

    @Override
    public void run() {
        showIntro(window);
    }

    /**
     * Shows the intro in the window, in full.
     *
     * @return the intro, or null when the product has none
     */
    static IIntroPart showIntro(IWorkbenchWindow window) {
        return window.getWorkbench().getIntroManager().showIntro(window, false);
    }
}
