package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Base of the elements drawn in the graphical editor of an agent type.
 */
public abstract class AbstractGraphicalElement extends AbstractModelElement {

    /** The position in the editor, relative to the group of shapes that holds the element, if any. */
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    static {
        declareProperty(AbstractGraphicalElement.class, "Show At Runtime", AbstractGraphicalElement::isShowAtRuntime, //$NON-NLS-1$
                (e, v) -> e.setShowAtRuntime((Boolean) v));
    }

    /** Whether the running model shows the element in the presentation of its agent. */
    private boolean showAtRuntime = true;

    public boolean isShowAtRuntime() {
        return showAtRuntime;
    }

    public void setShowAtRuntime(boolean showAtRuntime) {
        this.showAtRuntime = showAtRuntime;
    }
}
