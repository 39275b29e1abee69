/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md).
 */
package com.xj.miremex.engine;

/**
 * Raised by a random distribution given arguments it cannot draw with.
 */
public class ProbabilityDistributionIllegalArgumentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public ProbabilityDistributionIllegalArgumentException(String message) {
        super(message);
    }
}
