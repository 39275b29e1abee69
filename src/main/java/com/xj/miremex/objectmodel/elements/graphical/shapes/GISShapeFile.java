package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A shape file shown on a GIS map: the ".shp" file of its shapes and the ".dbf" file of their
 * attributes, both named relative to the model folder, "" when not chosen.
 */
public class GISShapeFile extends AbstractShape {

    private String shapeFileName = ""; //$NON-NLS-1$
    private String dbfFileName = ""; //$NON-NLS-1$

    public String getShapeFileName() {
        return shapeFileName;
    }

    public void setShapeFileName(String shapeFileName) {
        this.shapeFileName = shapeFileName;
    }

    public String getDbfFileName() {
        return dbfFileName;
    }

    public void setDbfFileName(String dbfFileName) {
        this.dbfFileName = dbfFileName;
    }
}
