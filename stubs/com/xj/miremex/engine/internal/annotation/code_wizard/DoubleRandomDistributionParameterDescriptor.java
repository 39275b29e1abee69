/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * A real-valued parameter of a distribution.
 */
public class DoubleRandomDistributionParameterDescriptor extends RandomDistributionParameterDescriptor<Double> {

    public DoubleRandomDistributionParameterDescriptor(String name, String javadoc) {
        super(name, javadoc);
    }

    @Override
    public Double valueOf(String text) {
        return Double.valueOf(text.trim());
    }
}
