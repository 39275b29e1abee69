package com.xj.miremex.objectmodel.elements.graphical.connections;

/**
 * A connection drawn between two elements of a model. An end is a model element, or a reference
 * to an element of another model or library.
 */
public interface IConnection {

    /**
     * The end the connection starts at, or null while it is not connected.
     */
    Object getSource();

    /**
     * The end the connection goes to, or null while it is not connected.
     */
    Object getTarget();
}
