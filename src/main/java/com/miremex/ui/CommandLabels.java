/*
 * Loads the labels of undoable commands and their warnings from a properties bundle. NLS fills
 * each public static String field from the key of the same name.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the undoable commands, read from CommandLabels.properties beside this class.
 */
public final class CommandLabels extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.CommandLabels"; //$NON-NLS-1$

    public static String convertEmbeddedObjects;
    public static String createCommand;
    public static String deleteCommand;
    public static String elementNotAccepted;
    public static String embeddedObjectNotConverted;
    public static String propertyChangeCommand;
    public static String propertyOfElement;
    public static String renameCommand;
    public static String renameExcludedWarning;
    public static String renameOutsideModelReason;

    static {
        // Runs on the class's first use. The field names must match the keys exactly.
        NLS.initializeMessages(BUNDLE_NAME, CommandLabels.class);
    }

    private CommandLabels() {
    }
}
