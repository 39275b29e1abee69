package com.xj.miremex.objectmodel.elements;

/**
 * A point of a table function or of a custom distribution: an argument and its value.
 */
public class TableFunctionValue implements Cloneable {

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

    public void setArgument(Double argument) {
        this.argument = argument;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * A point with the same argument and value, to be edited apart from this one.
     */
    @Override
    public TableFunctionValue clone() {
        try {
            return (TableFunctionValue) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
