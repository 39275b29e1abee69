package com.xj.miremex.objectmodel.elements;

/**
 * A point of a table function or of a custom distribution: an argument and its value.
 */
public class TableFunctionValue {

    private Double argument;
    private Double value;

    /**
     * For the model file reader, which sets the fields.
     */
    private TableFunctionValue() {
    }

    public TableFunctionValue(Double argument, Double value) {
        this.argument = argument;
        this.value = value;
    }

    public Double getArgument() {
        return argument;
    }

    public Double getValue() {
        return value;
    }
}
