package com.miremex.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the parts of the workbench.
 */
public final class PartUtils {

    private PartUtils() {
    }

    /**
     * The display of the workbench, or the default display when the workbench does not run.
     */
    public static Display getDisplay() {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
    }

    /**
     * Finds a view open in the active page and shows it as the mode says; a view that is not
     * open stays closed.
     *
     * @param viewId the id of the view
     * @param mode how to show it: {@link IWorkbenchPage#VIEW_ACTIVATE}, {@link IWorkbenchPage#VIEW_VISIBLE}
     *            or {@link IWorkbenchPage#VIEW_CREATE}
     * @return the view, or null when it is not open or there is no active page
     */
    public static IViewPart findView(String viewId, int mode) {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page == null) {
            return null;
        }
        IViewPart view = page.findView(viewId);
        if (view != null) {
            try {
                view = page.showView(viewId, null, mode);
            } catch (PartInitException e) {
                // the view is open, only not shown
            }
        }
        return view;
    }
}
