package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connector between two agents or ports: the agents it joins talk through it at run time.
 */
public class Connector extends AbstractGraphicalElement implements IConnection {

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
