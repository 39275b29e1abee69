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
        return getChildren(Library.class);
    }

    public List<JavaClass> getJavaClasses() {
        return getChildren(JavaClass.class);
    }

    public List<ActiveObjectClass> getActiveObjectClasses() {
        return getChildren(ActiveObjectClass.class);
    }

    public String[] getActiveObjectClassNames() {
        List<ActiveObjectClass> classes = getActiveObjectClasses();
        String[] names = new String[classes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = classes.get(i).getName();
        }
        return names;
    }

    private <T extends AbstractModelElement> List<T> getChildren(Class<T> type) {
        List<T> children = new ArrayList<T>();
        for (AbstractModelElement child : getChildren()) {
            if (type.isInstance(child)) {
                children.add(type.cast(child));
            }
        }
        return children;
    }
}
