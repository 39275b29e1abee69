package com.xj.miremex.objectmodel.elements.references;

import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;

/**
 * A reference to an item of a dimension, such as an item of its super dimension that a dimension
 * takes.
 */
public class DimensionItemReference implements IReference {

    private DimensionItem item;

    /**
     * For the model file reader, which sets the fields.
     */
    private DimensionItemReference() {
    }

    public DimensionItemReference(DimensionItem item) {
        this.item = item;
    }

    public DimensionItem getItem() {
        return item;
    }

    /**
     * The item's name, by which code uses it.
     */
    @Override
    public String formatName() {
        return item.getName();
    }
}
