package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The ground of a pedestrian space.
 */
public class Ground extends AbstractGraphicalElement {
}
