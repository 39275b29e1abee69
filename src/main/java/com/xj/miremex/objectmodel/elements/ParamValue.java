package com.xj.miremex.objectmodel.elements;

/**
 * The value an experiment gives to a parameter.
 */
public class ParamValue extends AbstractModelElement {
}
