package com.xj.miremex.objectmodel.elements.graphical.markup;

/**
 * A space markup element that lies on a ground.
 */
public interface IGroundElement {
}
