package com.xj.miremex.actions.view;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * View | (a view): shows a view in the window's page and activates it. Its icon is the tool image
 * of the given name.
 */
public class ShowViewAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final String viewId;
    private final IWorkbenchWindow window;

    /**
     * @param text the label of the action
     * @param imageName the name of the tool image (as {@link ImageManager.ImageType#TOOLBAR})
     * @param viewId the id of the view to show
     * @param window the window whose page shows the view
     */
    public ShowViewAction(String text, String imageName, String viewId, IWorkbenchWindow window) {
        super(text);
        this.viewId = viewId;
        this.window = window;
        setId("com.xj.miremex.actions.view.ShowViewAction." + viewId); //$NON-NLS-1$
        setToolTipText(text);
        setImageDescriptor(im.findImage(imageName, ImageManager.ImageType.TOOLBAR, true));
        setDisabledImageDescriptor(im.findImage(imageName, ImageManager.ImageType.TOOLBAR, false));
    }

    @Override
    public void run() {
        showView(window, viewId, true);
    }

    /**
     * Shows the view in the window's active page; a view that cannot be shown is logged.
     *
     * @param activate whether the view is activated, else only made visible
     * @return the view, or null when the window has no page or the view cannot be shown
     */
    public static IViewPart showView(IWorkbenchWindow window, String viewId, boolean activate) {
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page == null) {
            return null;
        }
        try {
            return page.showView(viewId, null, activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return null;
        }
    }
}
