/*
 * Loads the action and menu labels from a properties bundle into the public static String fields
 * below when the class is first used. Each field is filled from the key of the same name, so code
 * reads a label as a plain field, such as ActionLabels.save, with no lookup call.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels and tool tips of the actions and menus, read from ActionLabels.properties beside this class.
 */
public final class ActionLabels extends NLS {

    /**
     * NLS resolves this dotted name on the class path to com/miremex/ui/ActionLabels.properties,
     * plus locale variants of it when they exist. If the class or the file moves, this string must
     * change with it.
     */
    private static final String BUNDLE_NAME = "com.miremex.ui.ActionLabels"; //$NON-NLS-1$

    /**
     * Each field here must stay public, static and not final, because NLS sets it by reflection.
     * Its name must match a key in the properties file exactly, including case. Renaming a field
     * without renaming its key leaves NLS's missing-message text in place of the label.
     */
    public static String ABOUT;
    public static String CHECK_OUT_TEXT;
    public static String CLOSE_TEXT;
    public static String CHECK_OUT_TOOLTIP;
    public static String COMMIT_TEXT;
    public static String COMMIT_TOOLTIP;
    public static String COPY_FORMAT;
    /**
     * Mixed-case names such as Copy, Cut and Delete are keys as they stand, so the file must spell
     * them the same way.
     */
    public static String Copy;
    public static String Cut;
    public static String DEBUG_MENU;
    public static String DISCARD_CHANGES_MESSAGE;
    public static String DISCARD_CHANGES_TITLE;
    public static String DISCARD_MESSAGE;
    public static String DISCARD_TITLE;
    public static String Delete;
    public static String EXPORT_MENU;
    public static String LOCKING_MENU;
    public static String MOVE_FORMAT;
    public static String NEW_JAVA_CLASS;
    public static String NEW_JAVA_INTERFACE;
    public static String NEW_LIBRARY;
    public static String NEW_MENU;
    public static String NEW_MODEL;
    public static String NEW_MODEL_ITEM;
    public static String NEW_OPTIONS_LIST;
    public static String REMOVE_ACCOUNT;
    public static String RUN_MENU;
    public static String SHOW_IN_MENU;
    public static String SVN_MENU;
    public static String SelectAll;
    public static String TEAM_MENU;
    public static String UPDATE_TEXT;
    public static String UPDATE_TOOLTIP;
    public static String allFilesFilter;
    public static String alternativeButtonLabel;
    public static String autoOpenProblemsView;
    public static String breakpointsView;
    public static String checkout;
    public static String checkoutTooltip;
    public static String codeWizardDialogTitle;
    /**
     * codeWizardToolTip and the next field, codeWizardTooltip, differ only in case, so they are
     * two separate keys and each needs its own entry.
     */
    public static String codeWizardToolTip;
    public static String codeWizardTooltip;
    /**
     * commitText and COMMIT_TEXT, like checkout and CHECK_OUT_TEXT, are distinct fields with
     * distinct keys. Filling one does not fill the other.
     */
    public static String commitText;
    public static String commitToolTip;
    public static String consoleView;
    public static String convertEmbeddedObjects;
    public static String convertJavaClassToActiveObjectClass;
    public static String copyLabel;
    public static String cutLabel;
    public static String debug;
    public static String debugView;
    public static String deleteLabel;
    public static String dontSave;
    public static String dropCommandName;
    public static String editMenu;
    public static String exportLibraryText;
    public static String exportMenu;
    public static String exportModelToolTip;
    public static String expressionsView;
    public static String fileMenu;
    public static String filterProblems;
    public static String helpContents;
    public static String helpMenu;
    public static String importMenu;
    public static String vensimImport;
    public static String logView;
    public static String miremexProjectsFilter;
    public static String modelMenu;
    public static String moveElementCommandName;
    public static String newAgent;
    public static String newDimension;
    public static String newExperiment;
    public static String newModel;
    public static String newModelConfirmMessage;
    public static String newModelConfirmTitle;
    public static String paletteView;
    public static String pasteCommandName;
    public static String pasteLabel;
    public static String problemsView;
    public static String projectTreeView;
    public static String propertiesView;
    public static String recentModelsMenu;
    public static String refresh;
    public static String renameText;
    public static String run;
    public static String save;
    public static String searchView;
    public static String shareText;
    public static String shareToolTip;
    public static String showInGraphicalEditorText;
    public static String showInJavaEditorText;
    public static String showWarnings;
    public static String svnMenu;
    public static String teamMenu;
    public static String toolsMenu;
    public static String variablesView;
    public static String viewMenu;
    public static String zoomMenu;
    public static String saveAsText;
    public static String saveAllText;
    public static String revertText;
    public static String closeAllText;
    public static String closeOthersText;
    public static String saveModelTitle;
    public static String saveModelFirstMessage;
    public static String saveModelFailedMessage;
    public static String openModelsTaskName;
    public static String openModelFailedMessage;
    public static String revertFailedMessage;
    public static String undoText;
    public static String undoFormat;
    public static String redoText;
    public static String redoFormat;
    public static String exitText;
    public static String openModelText;
    public static String openModelToolTip;
    public static String modelFilesFilter;
    public static String buildText;
    public static String buildToolTip;
    public static String runToolTip;
    public static String debugToolTip;
    public static String stopText;
    public static String stopToolTip;
    public static String chooseExperimentTitle;
    public static String chooseExperimentMessage;
    public static String experimentRunningFormat;
    public static String experimentStoppedFormat;
    public static String debugNotAvailableMessage;
    public static String collapseAllText;
    public static String resetPerspectiveText;
    public static String preferencesText;
    public static String welcomeText;
    public static String examplesText;
    public static String lockText;
    public static String unlockText;
    public static String lockCommandName;
    public static String unlockCommandName;
    public static String checkUnitsText;
    public static String checkUnitsTitle;
    public static String checkUnitsOkFormat;
    public static String checkUnitsProblemsFormat;
    public static String checkUnitsFinalBeforeInitialFormat;
    public static String checkUnitsFinalDateBeforeInitialFormat;
    public static String checkSnapshotText;
    public static String checkSnapshotTitle;
    public static String snapshotSupportedFormat;
    public static String snapshotNotSupportedFormat;

    static {
        // Runs once, when the class is first initialized. Any read of a field triggers that
        // initialization, so code outside this class never sees a field before it is loaded.
        NLS.initializeMessages(BUNDLE_NAME, ActionLabels.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, since all its state is
     * static.
     */
    private ActionLabels() {
    }
}
