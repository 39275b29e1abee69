package com.xj.miremex.objectmodel.elements.graphical;

/**
 * The values a custom distribution draws.
 */
public enum CustomDistributionTypeEnum {
    /** Any number within the intervals of the distribution. */
    CONTINUOUS,
    /** Whole numbers only. */
    DISCRETE,
    /** Options of an options list. */
    OPTIONS;

    /**
     * The kind of values a distribution of the Java type draws: whole numbers for the integer
     * types, continuous for the floating point ones; null for any other type.
     */
    public static CustomDistributionTypeEnum getFromJavaType(String javaType) {
        if (javaType == null) {
            return null;
        }
        switch (javaType.trim()) {
        case "int": //$NON-NLS-1$
        case "long": //$NON-NLS-1$
        case "short": //$NON-NLS-1$
        case "byte": //$NON-NLS-1$
        case "Integer": //$NON-NLS-1$
        case "Long": //$NON-NLS-1$
        case "Short": //$NON-NLS-1$
        case "Byte": //$NON-NLS-1$
            return DISCRETE;
        case "double": //$NON-NLS-1$
        case "float": //$NON-NLS-1$
        case "Double": //$NON-NLS-1$
        case "Float": //$NON-NLS-1$
            return CONTINUOUS;
        default:
            return null;
        }
    }
}
