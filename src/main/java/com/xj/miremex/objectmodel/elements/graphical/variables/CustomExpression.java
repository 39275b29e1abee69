package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * An expression written by the user for a variable of the model.
 */
public class CustomExpression extends AbstractModelElement {
}
