package com.xj.miremex.objectmodel.elements.references;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.library.Library;

/**
 * A reference from a model to a library it uses, known by the library's Java package. It is
 * resolved while its library is held by a model or the workspace, or while another library with
 * that package is open.
 */
public class LibraryReference implements IReference {

    private Library library;
    private String libraryName;

    /**
     * For the model file reader, which sets the fields.
     */
    private LibraryReference() {
    }

    public LibraryReference(Library library) {
        this.library = library;
        libraryName = library.getJavaPackageName();
    }

    /**
     * The Java package of the library.
     */
    public String getLibraryName() {
        return libraryName;
    }

    /**
     * The library the reference was made with while a model or the workspace holds it, else a
     * library with the same package open in the workspace, else null.
     */
    public Library getLibrary() {
        if (library != null && library.getParent() != null) {
            return library;
        }
        for (Library open : MiremexWorkspace.getWorkspace().getLibraries()) {
            if (libraryName.equals(open.getJavaPackageName())) {
                return open;
            }
        }
        return null;
    }

    public boolean isResolved() {
        return getLibrary() != null;
    }

    @Override
    public String formatName() {
        return libraryName;
    }
}
