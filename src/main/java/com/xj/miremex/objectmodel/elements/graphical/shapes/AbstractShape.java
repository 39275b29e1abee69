package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.xj.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * A shape of the presentation of an agent type. It may be put into a group of shapes, whose
 * position its own is relative to.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements IGroupable {

    static {
        declareProperty(AbstractShape.class, "Lock Shape", AbstractShape::isLocked, (e, v) -> e.setLocked((Boolean) v)); //$NON-NLS-1$
    }

    private boolean locked;

    /**
     * Whether the shape is locked: it cannot be selected or moved in the graphical editor.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public Group getGroup() {
        return getParent() instanceof Group ? (Group) getParent() : null;
    }
}
