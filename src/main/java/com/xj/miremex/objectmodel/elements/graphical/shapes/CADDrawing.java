package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A CAD drawing shown as a shape, read from a drawing file named relative to the model folder
 * (or an absolute path).
 */
public class CADDrawing extends AbstractShape {

    private String fileName = ""; //$NON-NLS-1$

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
