package com.xj.miremex.objectmodel.elements.graphical.controls;

import com.xj.miremex.objectmodel.elements.graphical.shapes.Camera3D;

/**
 * A window that shows the 3D scene of its agent type, seen from its camera (or from the default
 * view when it has none).
 */
public class Window3D extends Control {

    static {
        declareProperty(Window3D.class, "Camera", Window3D::getCamera, (e, v) -> e.setCamera((Camera3D) v)); //$NON-NLS-1$
    }

    private Camera3D camera;

    public Camera3D getCamera() {
        return camera;
    }

    public void setCamera(Camera3D camera) {
        this.camera = camera;
    }
}
