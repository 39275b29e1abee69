/*
 * Gives the wizards' titles, labels and tooltips as static String fields that NLS fills from the
 * bundle once, when the class is first loaded; callers read the fields directly, and no instance
 * is ever made.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Titles and texts of the wizards, read from WizardMessages.properties beside this class.
 */
public final class WizardMessages extends NLS {

    /**
     * The bundle's base name in dotted form, which must match the package and name of the
     * properties file.
     */
    private static final String BUNDLE_NAME = "com.miremex.ui.WizardMessages"; //$NON-NLS-1$

    public static String COMMENT_COMBO_DEFAULT;
    public static String COMMENT_LABEL;
    public static String COMMENT_PAGE_DESCRIPTION;
    public static String COMMENT_PAGE_TITLE_FORMAT;
    public static String CVS_ROOT_PAGE_LABEL;
    public static String DIALOG_PAGE_TITLE;
    public static String EXISTING_ROOT_OPTION;
    public static String FILE_LIST_PAGE_TITLE;
    public static String INFO_PAGE_DESCRIPTION;
    public static String INFO_PAGE_LINK;
    public static String INFO_PAGE_TEXT;
    public static String NAME_LABEL;
    public static String NO_ROOT_OPTION;
    public static String PATH_PAGE_TITLE;
    public static String columnsAndRows;
    public static String columnsTooltip;
    public static String defaultLayoutType;
    public static String heightTooltip;
    public static String layoutType;
    public static String networkType;
    public static String newDimensionTitle;
    public static String newGisMap;
    public static String otherLayoutType;
    public static String randomLayoutOnStartup;
    public static String rowsTooltip;
    public static String space;
    public static String spaceTitleFormat;
    public static String userDefinedNetwork;
    public static String widthTooltip;

    static {
        // Fields are matched to keys by exact name, so a field name and its key have to change
        // together.
        NLS.initializeMessages(BUNDLE_NAME, WizardMessages.class);
    }

    /**
     * Private, so that the class is used only for its static messages.
     */
    private WizardMessages() {
    }
}
