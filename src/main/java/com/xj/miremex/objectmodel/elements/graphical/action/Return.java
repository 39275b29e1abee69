package com.xj.miremex.objectmodel.elements.graphical.action;

/**
 * The block of an action chart that returns from it.
 */
public class Return extends AbstractActionElement {
}
