package com.xj.miremex.objectmodel.support;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;

import java.util.Collections;
import java.util.List;

/**
 * The restrictions on the use of libraries in models, by the Java package of the library's
 * classes.
 * <p>
 * A library's restrictions come with the user's licence. The licence data that the program reads
 * (product type and edition flags) holds no restriction list, so no library is eased from the
 * strictest restriction: none of its classes may be embedded. The classes of an open model are no
 * library's and have no restriction; a package that is neither an open model's nor an open
 * library's is taken for a library that is not open.
 */
public class LibraryRestrictionManager {

    /** Matches every class name. */
    private static final String ALL_CLASSES = ".*"; //$NON-NLS-1$

    private static final LibraryRestrictionManager instance = new LibraryRestrictionManager();

    private LibraryRestrictionManager() {
    }

    public static LibraryRestrictionManager getInstance() {
        return instance;
    }

    /**
     * @param packageName the Java package of a class that an embedded object is of
     * @return the restrictions of the library with that package, or null when the package is no
     *         library's
     */
    public List<CompiledRestriction> getRestrictionList(String packageName) {
        if (packageName == null) {
            return null;
        }
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        Library library = findLibrary(workspace.getLibraries(), packageName);
        boolean modelPackage = false;
        for (Model model : workspace.getModels()) {
            if (library == null) {
                library = findLibrary(model.getLibraries(), packageName);
            }
            modelPackage |= packageName.equals(model.getJavaPackageName());
        }
        if (library == null && modelPackage) {
            return null;
        }
        String libraryName = library != null ? library.getName() : packageName;
        return Collections.singletonList(new CompiledRestriction(libraryName, packageName, ALL_CLASSES, 0));
    }

    private static Library findLibrary(Iterable<Library> libraries, String packageName) {
        for (Library library : libraries) {
            if (packageName.equals(library.getJavaPackageName())) {
                return library;
            }
        }
        return null;
    }
}
