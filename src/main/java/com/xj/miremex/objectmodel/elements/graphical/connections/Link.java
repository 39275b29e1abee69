package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A link drawn from an element to a variable whose formula reads it.
 */
public class Link extends AbstractGraphicalElement implements IConnection {

    private Object source;
    private Object target;

    /**
     * The element read.
     */
    @Override
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * The variable that reads it.
     */
    @Override
    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
