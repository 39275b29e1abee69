package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One of the values offered by the editor of a parameter; its name is the label the user sees.
 */
public class PredefParamValue extends AbstractModelElement {
}
