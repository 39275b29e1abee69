package com.xj.miremex;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Links the libraries open in the workspace with the views that show them: when the libraries
 * change, the properties, which show whether a model's libraries are found, are shown again.
 */
public final class LibrariesLinkMediator {

    private static final LibrariesLinkMediator instance = new LibrariesLinkMediator();

    private LibrariesLinkMediator() {
    }

    public static LibrariesLinkMediator get() {
        return instance;
    }

    /**
     * Shows the properties again in the properties view of each window; nothing to do before the
     * workbench runs.
     */
    public void requestForPropertiesUpdate() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            for (IWorkbenchPage page : window.getPages()) {
                IViewPart view = page.findView(IPageLayout.ID_PROP_SHEET);
                if (view instanceof PropertySheet) {
                    IPage current = ((PropertySheet) view).getCurrentPage();
                    if (current instanceof PropertySheetPage) {
                        ((PropertySheetPage) current).refresh();
                    }
                }
            }
        }
    }
}
