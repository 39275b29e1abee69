package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A colour of a 3D file that a 3D object may show in another colour: the name of the material in
 * the file and the colour the file gives it, as 0xRRGGBB.
 */
public class Object3DColorMapping {

    private final String name;
    private final int originalColor;

    public Object3DColorMapping(String name, int originalColor) {
        this.name = name;
        this.originalColor = originalColor;
    }

    public String getName() {
        return name;
    }

    public int getOriginalColor() {
        return originalColor;
    }
}
