/*
 * Gives the validation texts as static fields that NLS fills once, when the class is first loaded;
 * ValueValidators reads duplicateName, invalidNumberFormat and negativeValueError from here.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the input validation, read from ValidationMessages.properties beside this class.
 */
public final class ValidationMessages extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.ValidationMessages"; //$NON-NLS-1$

    public static String duplicateName;
    public static String emptyName;
    public static String errorCountFormat;
    public static String errorsCountFormat;
    public static String invalidNumberFormat;
    /**
     * Also shown when a number is not above its bound, including zero for a positive value.
     */
    public static String negativeValueError;
    public static String noProblemsFound;
    public static String reservedName;
    public static String warningCountFormat;
    public static String warningsCountFormat;

    static {
        // Matches each public static field to the bundle key with exactly its name.
        NLS.initializeMessages(BUNDLE_NAME, ValidationMessages.class);
    }

    private ValidationMessages() {
    }
}
