package com.xj.miremex.objectmodel.elements;

/**
 * An expression written by the user in a model.
 */
public class Expression extends AbstractModelElement {
}
