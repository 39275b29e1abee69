package com.xj.miremex.objectmodel.elements.graphical.statechart;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A transition of a statechart, from a state or from a branch, where one of several transitions
 * is taken at once by their conditions.
 */
public class Transition extends AbstractGraphicalElement {

    private boolean exitsFromBranch;

    /**
     * Whether the transition starts at a branch rather than at a state.
     */
    public boolean exitsFromBranch() {
        return exitsFromBranch;
    }

    public void setExitsFromBranch(boolean exitsFromBranch) {
        this.exitsFromBranch = exitsFromBranch;
    }
}
