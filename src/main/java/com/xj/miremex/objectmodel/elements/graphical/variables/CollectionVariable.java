package com.xj.miremex.objectmodel.elements.graphical.variables;

/**
 * A collection of an agent type: a field holding a Java collection, of the variable's type.
 */
public class CollectionVariable extends Variable {
}
