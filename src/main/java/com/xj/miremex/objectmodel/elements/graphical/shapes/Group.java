package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * A group of shapes: it holds shapes and controls, in order, and other groups. The position of
 * each element it holds is relative to the group's, so moving the group moves them all.
 */
public class Group extends AbstractShapesContainer {

    /**
     * Any element that may be put into a group, but this group or a group that holds it.
     */
    @Override
    public boolean acceptAsChild(AbstractModelElement element) {
        for (AbstractModelElement e = this; e != null; e = e.getParent()) {
            if (e == element) {
                return false;
            }
        }
        return element instanceof IGroupable;
    }
}
