package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.library.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * A model, kept in its model file inside the model folder. Its children are its classes,
 * experiments, libraries and the other elements of the model tree.
 */
public class Model extends AbstractContainerElement {

    private String fileName;
    private String modelFolder;
    private String svnFileRevision;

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

    /**
     * The SVN revision of the model file, as "revision date author", or null when the model is
     * not under SVN.
     */
    public String getSvnFileRevision() {
        return svnFileRevision;
    }

    public void setSvnFileRevision(String svnFileRevision) {
        this.svnFileRevision = svnFileRevision;
    }

    public List<Library> getLibraries() {
        List<Library> libraries = new ArrayList<Library>();
        for (AbstractModelElement child : getChildren()) {
            if (child instanceof Library) {
                libraries.add((Library) child);
            }
        }
        return libraries;
    }
}
