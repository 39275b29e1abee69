package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A slope of a network.
 */
public class Slope extends AbstractGraphicalElement {
}
