package com.xj.miremex.objectmodel.elements.graphical;

/**
 * A graphical element drawn on an animation layer: in the 2D animation, in the 3D scene or in
 * both, as its draw mode says.
 */
public abstract class AbstractAnimationLayerElement extends AbstractGraphicalElement {

    private DrawModeEnum drawMode = DrawModeEnum.SHOW_2D_AND_3D;

    /**
     * The element's own draw mode; where it is shown also depends on the groups that hold it (see
     * ModelUtilities.getDrawMode).
     */
    public DrawModeEnum getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(DrawModeEnum drawMode) {
        this.drawMode = drawMode;
    }
}
