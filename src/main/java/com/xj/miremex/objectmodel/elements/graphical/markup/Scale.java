package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The scale of the space of an agent type.
 */
public class Scale extends AbstractGraphicalElement {
}
