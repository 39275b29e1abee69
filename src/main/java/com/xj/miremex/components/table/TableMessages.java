package com.xj.miremex.components.table;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the tables with a tool bar, read from TableMessages.properties beside this class.
 */
public final class TableMessages extends NLS {

    private static final String BUNDLE_NAME = "com.xj.miremex.components.table.TableMessages"; //$NON-NLS-1$

    public static String addButton;
    public static String removeButton;
    public static String pasteButton;

    static {
        NLS.initializeMessages(BUNDLE_NAME, TableMessages.class);
    }

    private TableMessages() {
    }
}
