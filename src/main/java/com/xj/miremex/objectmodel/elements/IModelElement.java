package com.xj.miremex.objectmodel.elements;

/**
 * An element of a model, with its name.
 */
public interface IModelElement {

    String getName();
}
