package com.xj.miremex.objectmodel.elements.graphical.action;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A block of an action chart. Blocks form a chain, each followed by the next one the chart runs.
 */
public abstract class AbstractActionElement extends AbstractGraphicalElement {

    private AbstractActionElement next;

    /**
     * The block run after this one, or null when the chain ends here.
     */
    public AbstractActionElement getNext() {
        return next;
    }

    public void setNext(AbstractActionElement next) {
        this.next = next;
    }
}
