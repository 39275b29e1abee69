/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * A parameter of a distribution in the code wizard: its name, its description, the value
 * entered and the checks of that value.
 *
 * @param <T> the type of the value
 */
public abstract class RandomDistributionParameterDescriptor<T> {

    private static final IFieldValidator[] NO_VALIDATORS = new IFieldValidator[0];

    private final String name;
    private final String javadoc;
    private T value;
    private IFieldValidator[] validators = NO_VALIDATORS;

    protected RandomDistributionParameterDescriptor(String name, String javadoc) {
        this.name = name;
        this.javadoc = javadoc;
    }

    public String getName() {
        return name;
    }

    /**
     * The description of the parameter, or null.
     */
    public String getJavadoc() {
        return javadoc;
    }

    /**
     * The value entered, or null while there is none.
     */
    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Reads a value from its text.
     *
     * @throws NumberFormatException when the text is no value of the type
     */
    public abstract T valueOf(String text);

    /**
     * The checks of the value; none when none were set.
     */
    public IFieldValidator[] getValidators() {
        return validators;
    }

    /**
     * @param validators the checks, or null for none
     */
    public void setValidators(IFieldValidator[] validators) {
        this.validators = validators == null ? NO_VALIDATORS : validators;
    }
}
