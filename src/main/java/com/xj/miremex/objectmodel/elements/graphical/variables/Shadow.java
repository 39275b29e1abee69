package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A copy of an element shown in another place of the diagram. The element it shows is its
 * parent: renaming the shadow renames that element, and the shadow is copied only with it.
 */
public class Shadow extends AbstractGraphicalElement {
}
