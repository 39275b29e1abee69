package com.xj.miremex.objectmodel.elements;

/**
 * The access of a member of a class. Each value reads as the Java modifier it stands for.
 */
public enum AccessTypeEnum {
    publicAccess("public"), //$NON-NLS-1$
    protectedAccess("protected"), //$NON-NLS-1$
    privateAccess("private"); //$NON-NLS-1$

    private final String modifier;

    private AccessTypeEnum(String modifier) {
        this.modifier = modifier;
    }

    /**
     * The Java modifier, e.g. "private".
     */
    @Override
    public String toString() {
        return modifier;
    }
}
