package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * The frame of a presentation: the part of it, at its position and of its size, that the window
 * of a running model shows.
 */
public class Frame extends AbstractShape {

    private double width;
    private double height;

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
