package com.xj.miremex.objectmodel.elements.draw.util;

/**
 * A value with a text to show to the user.
 */
public interface IHumanReadable {

    String getText();
}
