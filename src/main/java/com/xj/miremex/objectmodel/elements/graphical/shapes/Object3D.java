package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;

/**
 * A 3D object: a shape drawn from a 3D file (X3D...), named relative to the folder of its model.
 */
public class Object3D extends AbstractShape {

    private String fileName = ""; //$NON-NLS-1$

    /**
     * The 3D file relative to the model folder, or "" when none is chosen.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The 3D file as an absolute path, resolved against the folder of the model that holds the
     * object; outside any model, against the current folder.
     */
    public String getAbsoluteFileName() {
        File file = new File(fileName);
        Model model = getModel();
        if (!file.isAbsolute() && model != null && model.getModelFolder() != null) {
            file = new File(model.getModelFolder(), fileName);
        }
        return file.getAbsolutePath();
    }
}
