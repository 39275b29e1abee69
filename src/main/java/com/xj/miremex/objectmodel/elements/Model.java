package com.xj.miremex.objectmodel.elements;

/**
 * A model, kept in its model file inside the model folder.
 */
public class Model extends AbstractModelElement {

    private String fileName;
    private String modelFolder;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getModelFolder() {
        return modelFolder;
    }

    public void setModelFolder(String modelFolder) {
        this.modelFolder = modelFolder;
    }
}
