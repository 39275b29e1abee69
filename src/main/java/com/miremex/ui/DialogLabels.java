package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the dialogs, read from DialogLabels.properties beside this class.
 */
public final class DialogLabels extends NLS {

    private static final String BUNDLE_NAME = "com.miremex.ui.DialogLabels"; //$NON-NLS-1$

    public static String newNameLabelText;
    public static String okButtonText;
    public static String previewCheckboxText;
    public static String tooltipText;

    static {
        NLS.initializeMessages(BUNDLE_NAME, DialogLabels.class);
    }

    private DialogLabels() {
    }
}
