package com.xj.miremex.objectmodel.elements.graphical.controls;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.IGroupable;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;

/**
 * A control of the presentation of an agent type. Like a shape, it may be put into a group of
 * shapes.
 */
public abstract class Control extends AbstractGraphicalElement implements IGroupable {

    @Override
    public Group getGroup() {
        return getParent() instanceof Group ? (Group) getParent() : null;
    }
}
