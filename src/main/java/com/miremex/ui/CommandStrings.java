package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Names of the undoable commands, read from CommandStrings.properties beside this class.
 */
public final class CommandStrings extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.CommandStrings"; //$NON-NLS-1$

    public static String addLibraryPrefix;
    public static String optionList;

    static {
        NLS.initializeMessages(BUNDLE_NAME, CommandStrings.class);
    }

    private CommandStrings() {
    }
}
