package com.xj.miremex.objectmodel.elements.dimension;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One of the values of a dimension; the dimension is its parent. It has a name and an integer
 * value, its order in the dimension.
 */
public class DimensionItem extends AbstractModelElement {

    private Integer value;

    /**
     * For the model file reader, which sets the fields.
     */
    private DimensionItem() {
    }

    public DimensionItem(String name, Integer value) {
        setName(name);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
