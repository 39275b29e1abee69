package com.xj.miremex.objectmodel.elements.graphical.action;

/**
 * A loop block of an action chart: it runs the chain of its body again and again, then goes on to
 * the next block.
 */
public abstract class AbstractLoop extends AbstractActionElement {

    private AbstractActionElement bodyAction;

    /**
     * The first block of the body, or null for an empty body.
     */
    public AbstractActionElement getBodyAction() {
        return bodyAction;
    }

    public void setBodyAction(AbstractActionElement bodyAction) {
        this.bodyAction = bodyAction;
    }
}
