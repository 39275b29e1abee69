package com.xj.miremex.objectmodel.elements.dimension;

/**
 * How the values of a dimension are given.
 */
public enum DimensionTypeEnum {
    /** The values are the dimension's items, each with its name. */
    enumeration,
    /** The values are the integers of the dimension's range. */
    range
}
