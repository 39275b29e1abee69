package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A network of paths and nodes.
 */
public class Network extends AbstractGraphicalElement {
}
