package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;

/**
 * An element that may be put into a group of shapes.
 */
public interface IGroupable {

    /**
     * The group of shapes that holds the element, or null when the element is in no group.
     */
    Group getGroup();
}
