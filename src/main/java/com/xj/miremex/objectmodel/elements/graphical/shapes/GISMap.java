package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A GIS map: it shows the shape files it holds, in order.
 */
public class GISMap extends AbstractShapesContainer {

    @Override
    public boolean acceptAsChild(AbstractModelElement element) {
        return element instanceof GISShapeFile;
    }
}
