package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.xj.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * A shape of the presentation of an agent type. It may be put into a group of shapes, whose
 * position its own is relative to.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements IGroupable {

    @Override
    public Group getGroup() {
        return getParent() instanceof Group ? (Group) getParent() : null;
    }
}
