/*
 * Resets the perspective of the active page to its first layout. When there is no active window,
 * no page or no perspective, the action does nothing.
 */
package com.xj.miremex.actions.window;

import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Tools | Reset Perspective: gives the perspective of the active page its first layout again.
 */
public class ResetPerspectiveAction extends Action {

    public ResetPerspectiveAction() {
        setId(ActionFactory.RESET_PERSPECTIVE.getId());
        setText(ActionLabels.resetPerspectiveText);
        // Ties the action to the platform's reset perspective command id, so that command runs it.
        setActionDefinitionId("org.eclipse.ui.window.resetPerspective"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        // A page can exist without an open perspective, and then there is nothing to reset.
        if (page != null && page.getPerspective() != null) {
            page.resetPerspective();
        }
    }
}
