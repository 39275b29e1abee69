/*
 * Defines the model perspective layout and a static switch that decides whether
 * bringPropertiesOnTop raises the properties view. Turning the switch from on to off schedules a
 * job that turns it back on after ten seconds, unless a newer switch-off has superseded it.
 * resetGeneration keeps track of which job is the newest. A call to bringPropertiesOnTop while the
 * switch is off skips the raise and turns it back on immediately.
 */
package com.xj.miremex.perspectives;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Model perspective definition.
 *
 */
public class ModelPerspective implements IPerspectiveFactory {

    /** The model perspective ID. */
    public static final String MODEL_PERSPECTIVE_ID = "com.xj.miremex.perspectives.ModelPerspective"; //$NON-NLS-1$

    /**
     * Starts enabled. It is written under the class lock by the setter and the reset job.
     */
    private static boolean propertiesOnTopEnabled = true;

    /**
     * Incremented on each on-to-off switch. Each reset job compares its captured value against it.
     */
    private static int resetGeneration;
    
    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);

        // The left folder takes 25% of the editor area's width, and its two views are visible from
        // the start.
        IFolderLayout folderLeft = layout.createFolder("LeftViews", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
        folderLeft.addView("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
        folderLeft.addView("com.xj.miremex.views.palette.GEPaletteView"); //$NON-NLS-1$

        // The editor keeps 47% of its width and the properties sheet takes the rest.
        layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.47f,
            editorArea);

        // This splits the already narrowed editor area. The editor keeps 65% of its height and the
        // bottom placeholder folder takes 35%.
        IPlaceholderFolderLayout folderBottom = layout.createPlaceholderFolder(
            "BottomViews", IPageLayout.BOTTOM, 0.65f, editorArea);  //$NON-NLS-1$
        folderBottom.addPlaceholder("com.xj.miremex.views.conversionlog.ConversionLogView"); //$NON-NLS-1$
        folderBottom.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        folderBottom.addPlaceholder("com.xj.miremex.views.problem.ProblemView"); //$NON-NLS-1$
        folderBottom.addPlaceholder("com.xj.miremex.search.view.SearchView"); //$NON-NLS-1$
    }

    public static synchronized void setBringPropertiesOnTopFlag(boolean enabled) {
        boolean prev = propertiesOnTopEnabled;
        propertiesOnTopEnabled = enabled;
        // set flag to true in 10 sec after setting it to false
        if (!enabled && prev) {
            // Turning off a switch that is already off schedules nothing. For example, off at 0s
            // (generation 1), on at 3s and off at 5s (generation 2): the first job at 10s finds a
            // mismatch and does nothing, and the second job restores the flag at 15s.
            final int generation = ++resetGeneration;
            new Job("reset flag") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Runs on a job thread; only the most recently scheduled reset job may switch
                    // the flag back.
                    synchronized (ModelPerspective.class) {
                        if (generation == resetGeneration && !propertiesOnTopEnabled) {
                            propertiesOnTopEnabled = true;
                        }
                    }
                    return Status.OK_STATUS;
                }
            }.schedule(10000L);
        }
    }
    
    public static void bringPropertiesOnTop() {
        if (propertiesOnTopEnabled) {
            // syncExec blocks the caller until the UI thread has run this. Called from the UI
            // thread, it runs directly.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (ww != null) {
                            IWorkbenchPage page = ww.getActivePage();
                            if (page != null) {
                                // Compared by part state, so the properties view is raised only
                                // when the active part is not maximized.
                                IWorkbenchPartReference active = page.getActivePartReference();
                                // Leave a maximized active part alone.
                                if (page.getPartState(active) != IWorkbenchPage.STATE_MAXIMIZED) {
                                    IViewPart propView = page.findView(IPageLayout.ID_PROP_SHEET);
                                    if (propView != null)
                                        page.bringToTop(propView);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure is logged and not rethrown, so the caller continues
                        // unaffected.
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                    }
                }
            });
        }
        else
            propertiesOnTopEnabled = true;
    }
}
