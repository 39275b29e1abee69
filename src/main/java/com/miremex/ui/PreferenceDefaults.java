package com.miremex.ui;

/**
 * Values of the preferences of {@link PreferenceKeys} while the user has not set them.
 */
public final class PreferenceDefaults {

    /** The connection check of the general preferences is on. */
    public static final boolean CONNECTION_CHECK = true;

    /** The problems view opens by itself when a build finds errors. */
    public static final boolean PROBLEMS_VIEW_AUTO_OPEN = true;

    /** The action that prepares the blocks of a library is not offered. */
    public static final boolean SHOW_LIBRARY_ACTION = false;

    private PreferenceDefaults() {
    }
}
