package com.xj.miremex.objectmodel.elements.experiment;

/**
 * When a simulation run stops.
 */
public enum StopOptionsEnum {
    /** The run goes on until the user or the model stops it. */
    STOP_NEVER,
    /** The run stops at the final model time. */
    STOP_AT_TIME,
    /** The run stops at the final calendar date. */
    STOP_AT_DATE
}
