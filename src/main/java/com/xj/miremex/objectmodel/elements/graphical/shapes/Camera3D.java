package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A camera of the 3D scene.
 */
public class Camera3D extends AbstractShape {
}
