package com.xj.miremex.objectmodel.elements.references;

import com.xj.miremex.objectmodel.elements.dimension.Dimension;

/**
 * A reference to a dimension, such as the super dimension of another.
 */
public class DimensionReference extends ClassReference {

    public DimensionReference(Dimension dimension) {
        super(dimension);
    }
}
