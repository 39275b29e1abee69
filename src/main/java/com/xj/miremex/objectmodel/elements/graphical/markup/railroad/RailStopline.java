package com.xj.miremex.objectmodel.elements.graphical.markup.railroad;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A stop line of a railyard.
 */
public class RailStopline extends AbstractGraphicalElement {
}
