/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md).
 */
package com.xj.miremex.engine;

/**
 * Raised by a random distribution that draws again until a value fits (a truncated one) and
 * gives up, because hardly any value does.
 */
public class ProbabilityDistributionInfiniteLoopException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProbabilityDistributionInfiniteLoopException(String message) {
        super(message);
    }
}
