package com.xj.miremex.objectmodel.elements;

/**
 * A container whose children keep an order that the user may change: an element dragged into it
 * may be put before a given child, and put back at the same place when the move is undone.
 */
public interface IOrderableContainer extends IContainer {
}
