package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the value editors, read from EditorLabels.properties beside this class.
 */
public final class EditorLabels extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.EditorLabels"; //$NON-NLS-1$

    public static String optionValuesLabel;

    static {
        NLS.initializeMessages(BUNDLE_NAME, EditorLabels.class);
    }

    private EditorLabels() {
    }
}
