/*
 * Holds the Help menu's texts as public static fields, which NLS fills once, when the class loads,
 * from the bundle named by BUNDLE_NAME, matching each key to the field of the same name.
 */
package com.xj.miremex.actions.help;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the Help menu's actions, read from HelpMessages.properties beside this class.
 */
public final class HelpMessages extends NLS {

    /**
     * Must name the properties file by its package path, or no field is filled from it.
     */
    private static final String BUNDLE_NAME = "com.xj.miremex.actions.help.HelpMessages"; //$NON-NLS-1$

    public static String changesHistoryText;
    public static String checkForUpdatesText;
    public static String checkingForUpdates;
    public static String openPageError;
    public static String purchaseSupportText;
    public static String purchaseNotPaid;
    public static String purchasePaid;
    public static String purchaseUnavailable;
    public static String supportResultTitle;
    public static String supportSent;
    public static String surveyText;
    public static String surveyQuestion;
    public static String surveyTitle;

    static {
        NLS.initializeMessages(BUNDLE_NAME, HelpMessages.class);
    }

    private HelpMessages() {
    }
}
