/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

import com.xj.miremex.engine.Agent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A random distribution that the code wizard offers: an engine function, its parameters with the
 * values entered, and the call that the wizard writes into the code.
 */
public class RandomDistributionEntity {

    /** The name of the generator argument of the call, in the code, when the user's own one is used. */
    private static final String CUSTOM_GENERATOR_ARGUMENT = "random"; //$NON-NLS-1$

    private final Agent agent;
    private final List<RandomDistributionParameterDescriptor<?>> parametersDescriptors;
    private final String name;
    private final String javadoc;
    private final Method method;
    private final boolean truncated;
    private final String readableName;
    private final RandomDistributionType type;
    private final boolean selected;
    private RandomGeneratorType randomGeneratorType = RandomGeneratorType.DEFAULT;
    private Object[] arguments = new Object[0];

    /**
     * @param agent the agent the function is called on
     * @param parametersDescriptors the parameters, in the function's order
     * @param name the function's name
     * @param javadoc its description, in HTML
     * @param method the function
     * @param truncated whether it is a truncated distribution
     * @param readableName the name shown, or null or empty for the function's name
     * @param type the kind of values it draws
     * @param selected whether the wizard selects it when it opens
     */
    public RandomDistributionEntity(Agent agent, List<RandomDistributionParameterDescriptor<?>> parametersDescriptors,
            String name, String javadoc, Method method, boolean truncated, String readableName,
            RandomDistributionType type, boolean selected) {
        this.agent = agent;
        this.parametersDescriptors = new ArrayList<RandomDistributionParameterDescriptor<?>>(parametersDescriptors);
        this.name = name;
        this.javadoc = javadoc;
        this.method = method;
        this.truncated = truncated;
        this.readableName = readableName;
        this.type = type;
        this.selected = selected;
    }

    public String getReadableName() {
        return readableName == null || readableName.isEmpty() ? name : readableName;
    }

    public String getJavadoc() {
        return javadoc == null ? "" : javadoc; //$NON-NLS-1$
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public RandomDistributionType getType() {
        return type;
    }

    public List<RandomDistributionParameterDescriptor<?>> getParametersDescriptors() {
        return Collections.unmodifiableList(parametersDescriptors);
    }

    public void setRandomGeneratorType(RandomGeneratorType randomGeneratorType) {
        this.randomGeneratorType = randomGeneratorType;
    }

    /**
     * Takes the values entered as the arguments of the next draws.
     *
     * @throws IllegalArgumentException when a parameter has no value
     */
    public void update() {
        Object[] values = new Object[parametersDescriptors.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = parametersDescriptors.get(i).getValue();
            if (value == null) {
                throw new IllegalArgumentException("No value for " + parametersDescriptors.get(i).getName()); //$NON-NLS-1$
            }
            values[i] = value;
        }
        arguments = values;
    }

    /**
     * Draws a value with the arguments taken by the last {@link #update()}; true counts as 1 and
     * false as 0.
     *
     * @throws InvocationTargetException when the function fails, e.g. on an argument it refuses
     */
    public double getDistributionValue() throws InvocationTargetException, IllegalAccessException {
        Object value = method.invoke(agent, arguments);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return ((Number) value).doubleValue();
    }

    /**
     * The call that the wizard writes, e.g. "uniform(0.0, 1.0)"; with the user's own generator,
     * a last argument names it.
     */
    public String getResultString() {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < parametersDescriptors.size(); i++) {
            if (i > 0) {
                call.append(", "); //$NON-NLS-1$
            }
            call.append(parametersDescriptors.get(i).getValue());
        }
        if (randomGeneratorType == RandomGeneratorType.CUSTOM) {
            if (!parametersDescriptors.isEmpty()) {
                call.append(", "); //$NON-NLS-1$
            }
            call.append(CUSTOM_GENERATOR_ARGUMENT);
        }
        return call.append(')').toString();
    }
}
