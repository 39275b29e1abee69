package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A light of the 3D scene.
 */
public class Light3D extends AbstractShape {
}
