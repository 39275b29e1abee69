/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * A whole-number parameter of a distribution.
 */
public class IntegerRandomDistributionParameterDescriptor extends RandomDistributionParameterDescriptor<Integer> {

    public IntegerRandomDistributionParameterDescriptor(String name, String javadoc) {
        super(name, javadoc);
    }

    @Override
    public Integer valueOf(String text) {
        return Integer.valueOf(text.trim());
    }
}
