package com.xj.miremex.objectmodel.elements.graphical.markup;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A node of a network at a point. A fake node is one that the network made itself, where paths
 * meet, rather than one the user drew; it is never copied.
 */
public class PointNode extends AbstractGraphicalElement {

    private boolean fakeNode;

    public boolean isFakeNode() {
        return fakeNode;
    }

    public void setFakeNode(boolean fakeNode) {
        this.fakeNode = fakeNode;
    }
}
