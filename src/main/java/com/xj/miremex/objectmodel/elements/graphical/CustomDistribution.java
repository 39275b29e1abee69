package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.TableFunctionValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A distribution given by its points: each argument with its weight.
 */
public class CustomDistribution implements Cloneable {

    private List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();

    public List<TableFunctionValue> getValues() {
        return values;
    }

    public void setValues(List<TableFunctionValue> values) {
        this.values = values;
    }

    /**
     * A copy with copies of the points, so that editing one distribution leaves the other as it is.
     */
    @Override
    public CustomDistribution clone() {
        try {
            CustomDistribution copy = (CustomDistribution) super.clone();
            copy.values = new ArrayList<TableFunctionValue>();
            for (TableFunctionValue value : values) {
                copy.values.add(new TableFunctionValue(value.getArgument(), value.getValue()));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
