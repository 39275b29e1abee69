package com.xj.miremex.objectmodel.elements.graphical;

/**
 * Where an element of the animation is shown: in the 2D animation, in the 3D scene, or in both.
 */
public enum DrawModeEnum {
    SHOW_2D_AND_3D(true),
    SHOW_2D_ONLY(false),
    SHOW_3D_ONLY(true);

    private final boolean showIn3D;

    private DrawModeEnum(boolean showIn3D) {
        this.showIn3D = showIn3D;
    }

    public boolean isShowIn3D() {
        return showIn3D;
    }
}
