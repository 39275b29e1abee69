package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connection drawn between two ends: each an element of the model or a reference to one.
 */
public abstract class AbstractConnection extends AbstractGraphicalElement implements IConnection {

    private Object source;
    private Object target;

    @Override
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    @Override
    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
