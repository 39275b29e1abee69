/*
 * Names the preference keys as string constants, one per setting. Each constant's value is exactly
 * its own identifier, so any two constants are distinct strings and a key can be read straight off
 * the code. The constants are ordered by String comparison, which puts the seven camelCase names
 * after all the upper-case ones. Changing a value, and not just a name, changes which stored entry
 * a lookup reaches.
 */
package com.miremex.ui;

/**
 * Keys of the preferences; each key is its own name.
 */
public final class PreferenceKeys {

    /**
     * Keep new constants in this sorted order and give each one a value equal to its name, as
     * every constant below does.
     */
    public static final String AUTOCHECK_UPDATES = "AUTOCHECK_UPDATES"; //$NON-NLS-1$
    public static final String AUTOSAVE_ENABLED = "AUTOSAVE_ENABLED"; //$NON-NLS-1$
    public static final String AUTOSAVE_PERIOD = "AUTOSAVE_PERIOD"; //$NON-NLS-1$
    public static final String AUTOSAVE_VALUE = "AUTOSAVE_VALUE"; //$NON-NLS-1$
    public static final String CHECK_FOR_SURVEYS = "CHECK_FOR_SURVEYS"; //$NON-NLS-1$
    public static final String CODE_COMPLETION_SHORTCUT = "CODE_COMPLETION_SHORTCUT"; //$NON-NLS-1$
    /**
     * Three keys, CONNECTION_CHECK, PROBLEMS_VIEW_AUTO_OPEN and SHOW_LIBRARY_ACTION, have a
     * default of the same name in PreferenceDefaults (true, true and false); the other keys have
     * no default in that class.
     */
    public static final String CONNECTION_CHECK = "CONNECTION_CHECK"; //$NON-NLS-1$
    public static final String CONNECTION_ENABLED = "CONNECTION_ENABLED"; //$NON-NLS-1$
    public static final String CONNECTION_HOST = "CONNECTION_HOST"; //$NON-NLS-1$
    /**
     * Each password-like setting (CONNECTION_PASSWORD, PASSWORD, PROXY_PASSWORD, RTM_PASSWORD,
     * passwordValue) has its own key, so a value stored under one is never read under another.
     */
    public static final String CONNECTION_PASSWORD = "CONNECTION_PASSWORD"; //$NON-NLS-1$
    public static final String CONNECTION_PORT = "CONNECTION_PORT"; //$NON-NLS-1$
    public static final String CONNECTION_USER = "CONNECTION_USER"; //$NON-NLS-1$
    public static final String CONTENT_ASSIST_KEY = "CONTENT_ASSIST_KEY"; //$NON-NLS-1$
    public static final String DONT_ASK_AGAIN = "DONT_ASK_AGAIN"; //$NON-NLS-1$
    public static final String DONT_SHOW_AGAIN = "DONT_SHOW_AGAIN"; //$NON-NLS-1$
    public static final String DONT_SHOW_SURVEY_KEY = "DONT_SHOW_SURVEY_KEY"; //$NON-NLS-1$
    public static final String EDITING_OPTION = "EDITING_OPTION"; //$NON-NLS-1$
    /**
     * The ordinal option keys are not grouped together because the whole name decides the order:
     * FIFTH_OPTION falls among the F keys and TENTH_OPTION among the T keys.
     */
    public static final String FIFTH_OPTION = "FIFTH_OPTION"; //$NON-NLS-1$
    public static final String FORIO_SERVER_URL = "FORIO_SERVER_URL"; //$NON-NLS-1$
    public static final String FOURTH_OPTION = "FOURTH_OPTION"; //$NON-NLS-1$
    public static final String GENERAL_OPTION = "GENERAL_OPTION"; //$NON-NLS-1$
    public static final String HIDE_EMPTY_PROBLEMS_VIEW = "HIDE_EMPTY_PROBLEMS_VIEW"; //$NON-NLS-1$
    public static final String KEY_STROKE = "KEY_STROKE"; //$NON-NLS-1$
    public static final String LICENSE_SERVER_HOST = "LICENSE_SERVER_HOST"; //$NON-NLS-1$
    public static final String LICENSE_SERVER_NAME = "LICENSE_SERVER_NAME"; //$NON-NLS-1$
    public static final String LICENSE_SERVER_PORT = "LICENSE_SERVER_PORT"; //$NON-NLS-1$
    public static final String MAKE_BACKUP = "MAKE_BACKUP"; //$NON-NLS-1$
    public static final String NINTH_OPTION = "NINTH_OPTION"; //$NON-NLS-1$
    public static final String OPEN_FOLDER_AFTER_EXPORT = "OPEN_FOLDER_AFTER_EXPORT"; //$NON-NLS-1$
    public static final String PASSWORD = "PASSWORD"; //$NON-NLS-1$
    /**
     * PROBLEMS_VIEW_AUTO_OPEN and showProblemViewOnErrors are two separate keys, and only the
     * first has a default in PreferenceDefaults.
     */
    public static final String PROBLEMS_VIEW_AUTO_OPEN = "PROBLEMS_VIEW_AUTO_OPEN"; //$NON-NLS-1$
    public static final String PROCESSOR_COUNT = "PROCESSOR_COUNT"; //$NON-NLS-1$
    /**
     * PROXY_ENABLED and USE_PROXY are different strings, so they name two separate stored entries.
     */
    public static final String PROXY_ENABLED = "PROXY_ENABLED"; //$NON-NLS-1$
    public static final String PROXY_HOST = "PROXY_HOST"; //$NON-NLS-1$
    public static final String PROXY_PASSWORD = "PROXY_PASSWORD"; //$NON-NLS-1$
    public static final String PROXY_PORT = "PROXY_PORT"; //$NON-NLS-1$
    public static final String PROXY_USER = "PROXY_USER"; //$NON-NLS-1$
    public static final String RECENT_MODELS_COUNT = "RECENT_MODELS_COUNT"; //$NON-NLS-1$
    public static final String REFRESH_PREFERENCE = "REFRESH_PREFERENCE"; //$NON-NLS-1$
    public static final String RTM_LOGIN = "RTM_LOGIN"; //$NON-NLS-1$
    public static final String RTM_PASSWORD = "RTM_PASSWORD"; //$NON-NLS-1$
    public static final String RTM_REMEMBER_PASSWORD = "RTM_REMEMBER_PASSWORD"; //$NON-NLS-1$
    public static final String RTM_SHOW_INTRO = "RTM_SHOW_INTRO"; //$NON-NLS-1$
    public static final String SECOND_OPTION = "SECOND_OPTION"; //$NON-NLS-1$
    public static final String SERVER_HOST = "SERVER_HOST"; //$NON-NLS-1$
    public static final String SERVER_PORT = "SERVER_PORT"; //$NON-NLS-1$
    public static final String SERVER_URL = "SERVER_URL"; //$NON-NLS-1$
    public static final String SEVENTH_OPTION = "SEVENTH_OPTION"; //$NON-NLS-1$
    public static final String SHOW_INTRO = "SHOW_INTRO"; //$NON-NLS-1$
    public static final String SHOW_INTRO_PAGE = "SHOW_INTRO_PAGE"; //$NON-NLS-1$
    public static final String SHOW_LIBRARY_ACTION = "SHOW_LIBRARY_ACTION"; //$NON-NLS-1$
    public static final String SHOW_LINE_NUMBERS = "SHOW_LINE_NUMBERS"; //$NON-NLS-1$
    public static final String SHOW_MEMORY_MONITOR = "SHOW_MEMORY_MONITOR"; //$NON-NLS-1$
    public static final String SHOW_WARNINGS = "SHOW_WARNINGS"; //$NON-NLS-1$
    public static final String SIXTH_OPTION = "SIXTH_OPTION"; //$NON-NLS-1$
    public static final String STARTUP_OPTION = "STARTUP_OPTION"; //$NON-NLS-1$
    public static final String STORED_FLAG = "STORED_FLAG"; //$NON-NLS-1$
    public static final String TENTH_OPTION = "TENTH_OPTION"; //$NON-NLS-1$
    public static final String THIRD_OPTION = "THIRD_OPTION"; //$NON-NLS-1$
    public static final String USE_PROXY = "USE_PROXY"; //$NON-NLS-1$
    public static final String WEB_ENABLED = "WEB_ENABLED"; //$NON-NLS-1$
    public static final String WEB_URL = "WEB_URL"; //$NON-NLS-1$
    public static final String WELCOME_PAGE_OPTION = "WELCOME_PAGE_OPTION"; //$NON-NLS-1$
    /**
     * From here the names are camelCase. They still keep the rule that each value equals its name,
     * and they sort last because upper-case letters compare below lower-case ones.
     */
    public static final String exportPreferenceFlag = "exportPreferenceFlag"; //$NON-NLS-1$
    public static final String firstValue = "firstValue"; //$NON-NLS-1$
    public static final String optionEnabled = "optionEnabled"; //$NON-NLS-1$
    public static final String passwordValue = "passwordValue"; //$NON-NLS-1$
    public static final String secondValue = "secondValue"; //$NON-NLS-1$
    public static final String showProblemViewOnErrors = "showProblemViewOnErrors"; //$NON-NLS-1$
    public static final String thirdValue = "thirdValue"; //$NON-NLS-1$

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private PreferenceKeys() {
    }
}
