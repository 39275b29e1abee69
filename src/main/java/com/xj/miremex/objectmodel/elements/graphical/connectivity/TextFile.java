package com.xj.miremex.objectmodel.elements.graphical.connectivity;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A text file that an agent type reads or writes,
 * named relative to the model folder (or an absolute path).
 */
public class TextFile extends AbstractGraphicalElement {

    private String fileName = ""; //$NON-NLS-1$

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
