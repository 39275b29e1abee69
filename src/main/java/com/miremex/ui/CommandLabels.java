package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the undoable commands, read from CommandLabels.properties beside this class.
 */
public final class CommandLabels extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.CommandLabels"; //$NON-NLS-1$

    public static String convertEmbeddedObjects;

    static {
        NLS.initializeMessages(BUNDLE_NAME, CommandLabels.class);
    }

    private CommandLabels() {
    }
}
