package com.xj.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * A rail markup element that belongs to a railyard.
 */
public interface IRailElement {
}
