package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A point that attracts agents.
 */
public class Attractor extends AbstractGraphicalElement {
}
