package com.miremex.ui;

/**
 * Base names of new model elements; the model appends a number to make them unique.
 */
public final class DefaultNames {

    public static final String ELEMENT_BASE_NAME = "element"; //$NON-NLS-1$
    public static final String JAVA_CLASS = "JavaClass"; //$NON-NLS-1$
    public static final String OPTIONS_LIST = "OptionsList"; //$NON-NLS-1$
    public static final String dimension = "Dimension"; //$NON-NLS-1$

    private DefaultNames() {
    }
}
