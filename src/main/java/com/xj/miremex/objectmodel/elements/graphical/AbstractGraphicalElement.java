package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Base of the elements drawn in the graphical editor of an agent type.
 */
public abstract class AbstractGraphicalElement extends AbstractModelElement {
}
