package com.xj.miremex.objectmodel.elements.dimension;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One of the values of a dimension; the dimension is its parent.
 */
public class DimensionItem extends AbstractModelElement {
}
