package com.xj.miremex.objectmodel.elements.graphical.connections;

/**
 * A link drawn from an element (its source) to a variable whose formula reads it (its target).
 */
public class Link extends AbstractConnection {
}
