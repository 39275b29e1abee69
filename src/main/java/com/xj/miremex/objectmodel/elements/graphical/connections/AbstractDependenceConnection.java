package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A connection telling that one element depends on another: it goes from the element depended
 * on, its source.
 */
public abstract class AbstractDependenceConnection extends AbstractModelElement {

    public abstract AbstractModelElement getSource();
}
