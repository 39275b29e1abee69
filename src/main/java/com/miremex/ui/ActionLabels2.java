/*
 * Loads the labels of the team wizards, covering checkout, locations and account selection, from a
 * properties bundle into the public static String fields below. NLS matches each field name to a
 * key when the class is first used.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the team actions, read from ActionLabels2.properties beside this class.
 */
public final class ActionLabels2 extends NLS {

    /**
     * NLS resolves this dotted name to com/miremex/ui/ActionLabels2.properties on the class path,
     * plus any locale variants.
     */
    private static final String BUNDLE_NAME = "com.miremex.ui.ActionLabels2"; //$NON-NLS-1$

    /**
     * NLS sets these fields by reflection, so they must stay public, static and not final. Each
     * key in the file must match its field's name exactly.
     */
    public static String AutocreateArrayLimitWarning;
    public static String CREATE_LOCATION_PAGE_DESCRIPTION;
    public static String CREATE_LOCATION_PAGE_TITLE;
    public static String CREATE_NEW_TEXT;
    public static String EXPAND_ALL;
    public static String FINISH_PAGE_DESCRIPTION;
    public static String FINISH_PAGE_FOOTER;
    public static String FINISH_PAGE_HEADER;
    public static String FINISH_PAGE_TITLE;
    public static String IMPORT_PAGE_DESCRIPTION;
    public static String IMPORT_PAGE_TITLE;
    public static String INVALID_PIN_MESSAGE;
    public static String INVALID_PIN_TITLE;
    public static String LOCATION_PANEL_DESCRIPTION;
    public static String MODULE_EXISTS_MESSAGE;
    public static String MODULE_EXISTS_TITLE;
    public static String MODULE_PAGE_TITLE;
    public static String NEW_LOCATION_WIZARD_TITLE;
    public static String NO_CHANGES_MESSAGE;
    public static String NO_CHANGES_TITLE;
    public static String SELECT_ACCOUNT_MESSAGE;
    /**
     * SELECT_ALL and selectAll, further down, are separate keys differing only in case, so each
     * needs its own entry in the file.
     */
    public static String SELECT_ALL;
    public static String USE_EXISTING_TEXT;
    public static String checkoutTargetPageTitle;
    public static String checkoutTaskName;
    public static String checkoutWizardTitle;
    public static String confirmCheckoutMessage;
    public static String confirmCheckoutTitle;
    public static String overwriteConfirmTitle;
    public static String overwriteFolderMessage;
    public static String overwriteOpenModelMessage;
    public static String repositoryLocationPageTitle;
    public static String selectAll;
    public static String supportActionLabel;
    public static String targetDirectoryLabel;
    public static String targetSelectionMessage;

    static {
        // Runs once, on the first read of any field, filling every field before it is used.
        NLS.initializeMessages(BUNDLE_NAME, ActionLabels2.class);
    }

    private ActionLabels2() {
    }
}
