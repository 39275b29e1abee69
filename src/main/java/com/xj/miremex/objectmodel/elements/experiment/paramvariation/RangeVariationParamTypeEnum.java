package com.xj.miremex.objectmodel.elements.experiment.paramvariation;

/**
 * How a parameter variation experiment gives a parameter its values.
 */
public enum RangeVariationParamTypeEnum {
    /** One value in every run. */
    FIXED,
    /** The values from one bound to the other, a step apart. */
    RANGE,
    /** The values of an expression, one for each run. */
    FREEFORM
}
