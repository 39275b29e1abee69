package com.xj.miremex.objectmodel.elements.graphical.markup;

/**
 * A space markup element that belongs to a network.
 */
public interface INetworkElement {
}
