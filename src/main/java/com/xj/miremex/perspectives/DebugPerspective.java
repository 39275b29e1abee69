/*
 * Lays out the debug perspective around the editor area. Placeholder folders on the left and at
 * the bottom, plus a placeholder for the properties sheet, hold model, log and search views only
 * once they are opened. Three visible folders hold the debug, breakpoint and variable views. Later
 * folders are positioned relative to the editor area or to an earlier folder, so the creation
 * order matters.
 */
package com.xj.miremex.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Debug perspective definition.
 */
public class DebugPerspective implements IPerspectiveFactory {

    /** The debug perspective ID. */
    public static final String DEBUG_PERSPECTIVE_ID = "com.xj.miremex.perspectives.DebugPerspective"; //$NON-NLS-1$
    
    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        // For LEFT the ratio is the new folder's share, so it takes 15% of the editor area's
        // width.
        IPlaceholderFolderLayout folderLeft = layout.createPlaceholderFolder(
            "LeftViews", IPageLayout.LEFT, 0.15f, editorArea); //$NON-NLS-1$
       folderLeft.addPlaceholder("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
       folderLeft.addPlaceholder("com.xj.miremex.views.palette.GEPaletteView"); //$NON-NLS-1$

       // For RIGHT the ratio is the share of the part on the left. The editor keeps 75% of its
       // width and the properties placeholder takes 25%.
       layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.75f,
            editorArea);

       // For BOTTOM the editor keeps the top 75% and this folder takes the lower quarter.
       IPlaceholderFolderLayout folderBottom = layout.createPlaceholderFolder(
           "org.eclipse.debug.internal.ui.ConsoleFolderView", IPageLayout.BOTTOM, 0.75f, editorArea); //$NON-NLS-1$
       folderBottom.addPlaceholder("com.xj.miremex.views.conversionlog.ConversionLogView"); //$NON-NLS-1$
       folderBottom.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
       folderBottom.addPlaceholder("com.xj.miremex.views.problem.ProblemView"); //$NON-NLS-1$
       folderBottom.addPlaceholder("com.xj.miremex.search.view.SearchView"); //$NON-NLS-1$

       // For TOP the new folder takes the upper 45% of the editor area left after the earlier
       // splits.
       IFolderLayout runFolder = layout.createFolder(
                "org.eclipse.debug.internal.ui.NavigatorFolderView", IPageLayout.TOP, 0.45f, editorArea); //$NON-NLS-1$
       runFolder.addView("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$

       // Positioned relative to the run folder's id rather than the editor, so it must be created
       // after runFolder. It splits that folder's width in half.
       IFolderLayout rightFolder = layout.createFolder(
               "org.eclipse.debug.internal.ui.ToolsFolderView", IPageLayout.RIGHT, 0.50f, //$NON-NLS-1$
               "org.eclipse.debug.internal.ui.NavigatorFolderView"); //$NON-NLS-1$
       rightFolder.addView("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
       
       // Takes the right quarter of the editor area as it stands after all the previous splits.
       IFolderLayout varFolder = layout.createFolder(
               "org.eclipse.debug.internal.ui.OutlineFolderView", IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
       varFolder.addView("org.eclipse.debug.ui.VariableView"); //$NON-NLS-1$
    }
}
