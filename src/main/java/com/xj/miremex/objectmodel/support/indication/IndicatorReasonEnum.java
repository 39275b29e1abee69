package com.xj.miremex.objectmodel.support.indication;

/**
 * What found a problem.
 */
public enum IndicatorReasonEnum {
    /** The Java compiler, on the code generated from the model. */
    JAVA_COMPILE_INDICATOR
}
