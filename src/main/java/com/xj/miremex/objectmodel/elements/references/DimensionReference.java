package com.xj.miremex.objectmodel.elements.references;

import com.xj.miremex.objectmodel.elements.dimension.Dimension;

/**
 * A reference to a dimension, such as the super dimension of another.
 */
public class DimensionReference extends ClassReference {

    /**
     * For the model file reader, which sets the fields.
     */
    private DimensionReference() {
    }

    public DimensionReference(Dimension dimension) {
        super(dimension);
    }
}
