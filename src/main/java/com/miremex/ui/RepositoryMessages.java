/*
 * Holds the texts of the repository page as public static fields. NLS fills them from the bundle
 * named by BUNDLE_NAME, matching each field name to a key of the same name.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the repository location page, read from RepositoryMessages.properties beside this class.
 */
public final class RepositoryMessages extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.RepositoryMessages"; //$NON-NLS-1$

    public static String AUTHENTICATION_GROUP;
    public static String CONNECTION_TYPE_LABEL;
    public static String HOST_LABEL;
    public static String INVALID_LOCATION;
    public static String INVALID_URL;
    public static String PASSWORD_LABEL;
    public static String PORT_LABEL;
    public static String REPOSITORY_PATH_LABEL;
    public static String REPOSITORY_GROUP;
    public static String URL_LABEL;
    public static String USER_LABEL;

    static {
        // Runs once when the class loads, so the fields are filled before any caller can read
        // them.
        NLS.initializeMessages(BUNDLE_NAME, RepositoryMessages.class);
    }

    private RepositoryMessages() {
    }
}
