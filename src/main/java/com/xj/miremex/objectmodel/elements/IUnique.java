package com.xj.miremex.objectmodel.elements;

/**
 * An element with an id that identifies it among those of all open models.
 */
public interface IUnique {

    long getId();
}
