package com.xj.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The services of a pedestrian space.
 */
public class Services extends AbstractGraphicalElement {
}
