package com.xj.miremex.objectmodel.elements.library;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A library of a model, or one opened in the workspace: model elements packed for use in models.
 * Its classes are those of the Java package it names; a library opened in the workspace was read
 * from its library file.
 */
public class Library extends AbstractModelElement {

    static {
        declareProperty(Library.class, "Library icon file name", Library::getIconFile, (l, v) -> l.setIconFile((String) v)); //$NON-NLS-1$
        declareProperty(Library.class, "Library provider", Library::getProvider, (l, v) -> l.setProvider((String) v)); //$NON-NLS-1$
        declareProperty(Library.class, "Library version major", Library::getVersionMajor, (l, v) -> l.setVersionMajor((Integer) v)); //$NON-NLS-1$
        declareProperty(Library.class, "Library version minor", Library::getVersionMinor, (l, v) -> l.setVersionMinor((Integer) v)); //$NON-NLS-1$
        declareProperty(Library.class, "Library version build", Library::getVersionBuild, (l, v) -> l.setVersionBuild((Integer) v)); //$NON-NLS-1$
    }

    private String description;
    private String iconFile;
    private String provider = ""; //$NON-NLS-1$
    private int versionMajor = 1;
    private int versionMinor;
    private int versionBuild;
    private String libraryFile;
    private String javaPackageName;

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The icon of the library in the model tree: a file of the model folder, or null for the
     * common library icon.
     */
    public String getIconFile() {
        return iconFile;
    }

    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public int getVersionBuild() {
        return versionBuild;
    }

    public void setVersionBuild(int versionBuild) {
        this.versionBuild = versionBuild;
    }

    /**
     * The file the library was read from, or null for a library that is part of a model.
     */
    public String getLibraryFile() {
        return libraryFile;
    }

    public void setLibraryFile(String libraryFile) {
        this.libraryFile = libraryFile;
    }

    /**
     * The Java package of the library's classes. Unless set, it is made from the library's name
     * as a model's package is from the model's.
     */
    public String getJavaPackageName() {
        return javaPackageName != null ? javaPackageName : StringUtilities.createPackageName(getName());
    }

    public void setJavaPackageName(String javaPackageName) {
        this.javaPackageName = javaPackageName;
    }

    static {
        declareProperty(Library.class, "Description", Library::getDescription, (l, v) -> l.setDescription((String) v)); //$NON-NLS-1$
        // A snapshot, so that the change event of the entries holds the old list and the new one.
        declareProperty(Library.class, "Library AOC entries", l -> new ArrayList<AOCEntry>(l.getActiveObjectClasses()), //$NON-NLS-1$
                (l, v) -> l.setActiveObjectClasses((List<AOCEntry>) v));
    }

    private List<AOCEntry> activeObjectClasses = new ArrayList<AOCEntry>();
    private LibraryPaletteDescriptor paletteDescriptor = new LibraryPaletteDescriptor();

    public String getDescription() {
        return description;
    }

    /**
     * The classes that the library packs, in the order of its palette.
     */
    public List<AOCEntry> getActiveObjectClasses() {
        return Collections.unmodifiableList(activeObjectClasses);
    }

    /**
     * Makes the library pack these classes, in this order; the entries become its own.
     */
    public void setActiveObjectClasses(List<AOCEntry> entries) {
        List<AOCEntry> newEntries = new ArrayList<AOCEntry>(entries);
        activeObjectClasses.clear();
        activeObjectClasses.addAll(newEntries);
        for (AOCEntry entry : newEntries) {
            entry.setParent(this);
        }
    }

    public LibraryPaletteDescriptor getPaletteDescriptor() {
        return paletteDescriptor;
    }

    /**
     * A copy with copies of the entries, which pack the same classes, and of the palette.
     */
    @Override
    public Library clone() throws CloneNotSupportedException {
        Library copy = (Library) super.clone();
        copy.activeObjectClasses = cloneAll(activeObjectClasses, copy);
        copy.paletteDescriptor = paletteDescriptor.copy();
        return copy;
    }
}
