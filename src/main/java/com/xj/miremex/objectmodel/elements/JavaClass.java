package com.xj.miremex.objectmodel.elements;

/**
 * A Java class written by the user in a model.
 */
public class JavaClass extends AbstractModelElement {
}
