package com.xj.miremex.objectmodel.elements.graphical.variables;

/**
 * A variable of an agent type that the agent's code changes: a plain field with an initial value.
 */
public class PlainVariable extends Variable {

    private String initialValue;

    /**
     * The Java expression the field starts with, or null for the type's default.
     */
    public String getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }
}
