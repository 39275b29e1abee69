package com.xj.miremex.objectmodel.elements.graphical.action;

/**
 * A block of an action chart that takes one of two branches, by a condition, then goes on to the
 * next block.
 */
public class Decision extends AbstractActionElement {

    private AbstractActionElement trueAction;
    private AbstractActionElement falseAction;

    /**
     * The first block of the branch taken when the condition holds, or null for an empty branch.
     */
    public AbstractActionElement getTrueAction() {
        return trueAction;
    }

    public void setTrueAction(AbstractActionElement trueAction) {
        this.trueAction = trueAction;
    }

    /**
     * The first block of the branch taken otherwise, or null for an empty branch.
     */
    public AbstractActionElement getFalseAction() {
        return falseAction;
    }

    public void setFalseAction(AbstractActionElement falseAction) {
        this.falseAction = falseAction;
    }
}
