package com.xj.miremex.objectmodel.elements;

/**
 * An entry of a model's class path: a jar file, or a folder of classes and resources, that the
 * model's code uses. An imported entry was copied into the model folder, and its location is
 * relative to that folder; the location of any other entry is used as given.
 */
public class ClassPathEntry {

    private String location;
    private boolean folder;
    private boolean imported;

    /**
     * For the model file reader, which sets the fields.
     */
    private ClassPathEntry() {
    }

    /**
     * @param location the path of the jar file or folder, relative to the model folder when the
     *            entry is imported
     * @param folder whether the entry is a folder rather than a jar file
     * @param imported whether the entry was copied into the model folder
     */
    public ClassPathEntry(String location, boolean folder, boolean imported) {
        this.location = location;
        this.folder = folder;
        this.imported = imported;
    }

    /**
     * The path of the jar file or folder, relative to the model folder when the entry is imported.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Whether the entry is a folder rather than a jar file.
     */
    public boolean isFolder() {
        return folder;
    }

    /**
     * Whether the entry was copied into the model folder, so that its location is relative to it.
     */
    public boolean isImported() {
        return imported;
    }
}
