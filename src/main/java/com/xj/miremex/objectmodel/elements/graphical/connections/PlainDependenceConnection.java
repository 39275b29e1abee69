package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The dependence of an element on another whose name its code reads.
 */
public class PlainDependenceConnection extends AbstractDependenceConnection {

    /**
     * For the model file reader, which sets the fields.
     */
    private PlainDependenceConnection() {
    }

    /**
     * @param source the element read
     * @param target the element whose code reads it
     */
    public PlainDependenceConnection(AbstractModelElement source, AbstractModelElement target) {
        super(source, target);
    }
}
