package com.xj.miremex.objectmodel.elements;

/**
 * An agent type of a model: a class whose elements (variables, parameters, shapes...) are its
 * children.
 */
public class ActiveObjectClass extends AbstractContainerElement {
}
