package com.xj.miremex.objectmodel.elements.graphical.markup.railroad;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A railyard.
 */
public class Railyard extends AbstractGraphicalElement {
}
