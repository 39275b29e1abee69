package com.xj.miremex.objectmodel.elements.experiment.optimization;

/**
 * How an experiment treats a parameter: held at one value, or searched for within a range.
 */
public enum OptimizationParamTypeEnum {
    /** The parameter keeps the value given. */
    FIXED,
    /** Any real value between the lower and the upper bound. */
    CONTINUOUS,
    /** The values from the lower to the upper bound, a step apart. */
    DISCRETE,
    /** The whole numbers from the lower to the upper bound, a step apart. */
    INTEGER,
    /** Whole numbers from the lower to the upper bound, a step apart, each a separate design. */
    DESIGN,
    /** Both false and true. */
    BOOLEAN
}
