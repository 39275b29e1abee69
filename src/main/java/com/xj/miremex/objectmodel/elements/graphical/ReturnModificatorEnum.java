package com.xj.miremex.objectmodel.elements.graphical;

/**
 * Whether a function returns a value.
 */
public enum ReturnModificatorEnum {
    /** The function returns nothing: its Java return type is void. */
    JUST_ACTION,
    /** The function returns a value of its return type. */
    RETURNS_VALUE
}
