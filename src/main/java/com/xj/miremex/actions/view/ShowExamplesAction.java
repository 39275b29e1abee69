/*
 * Opens the intro through ShowIntroAction.showIntro. When the intro is the program's own intro
 * part, it turns that intro to its samples page at the root path "/". Any other intro is left on
 * the page it shows.
 */
package com.xj.miremex.actions.view;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Help | Example Models: shows the intro at its samples page, with the first category of examples.
 */
public class ShowExamplesAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final IWorkbenchWindow window;

    public ShowExamplesAction(IWorkbenchWindow window) {
        this.window = window;
        setId("com.xj.miremex.actions.view.ShowExamplesAction"); //$NON-NLS-1$
        setText(ActionLabels.examplesText);
        setImageDescriptor(im.findImage("Examples", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
    }

    @Override
    public void run() {
        IIntroPart intro = ShowIntroAction.showIntro(window);
        // Skips a null intro, which means the product has none. It also skips intros of another
        // type, since they have no samples page.
        if (intro instanceof MireMexIntroPart) {
            ((MireMexIntroPart) intro).showSamplesPageFromControlMenu("/"); //$NON-NLS-1$
        }
    }
}
