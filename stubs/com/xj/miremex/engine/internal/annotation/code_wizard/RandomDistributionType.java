/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * The kind of values that a distribution draws.
 */
public enum RandomDistributionType {
    BOOLEAN, DISCRETE, CONTINUOUS
}
