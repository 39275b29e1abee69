package com.xj.miremex.objectmodel.elements.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The categories of a library's palette, in their order, each with the name it shows. Every
 * library has the category "_General"; a category without a name shows its identifier.
 */
public class LibraryPaletteDescriptor {

    /** The identifier of the category that every library has. */
    private static final String GENERAL = "_General"; //$NON-NLS-1$

    private List<String> categories = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();

    public LibraryPaletteDescriptor() {
        categories.add(GENERAL);
        names.add(null);
    }

    /**
     * The identifiers of the categories, in their order.
     */
    public List<String> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    /**
     * The name shown for the category, or null when it has none.
     */
    public String getCategoryName(String category) {
        int index = categories.indexOf(category);
        return index < 0 ? null : names.get(index);
    }

    /**
     * Names the category; a category not yet in the palette comes last.
     */
    public void setCategoryName(String category, String name) {
        int index = categories.indexOf(category);
        if (index < 0) {
            categories.add(category);
            names.add(name);
        } else {
            names.set(index, name);
        }
    }

    /**
     * A copy that its holder may change alone.
     */
    LibraryPaletteDescriptor copy() {
        LibraryPaletteDescriptor copy = new LibraryPaletteDescriptor();
        copy.categories = new ArrayList<String>(categories);
        copy.names = new ArrayList<String>(names);
        return copy;
    }
}
