package com.xj.miremex.objectmodel.elements.draw.util;

/**
 * The sections of the property sheet that a property of a model element may be shown in, by the
 * names of their section classes in upper case, words joined with "_".
 */
public enum SectionName {
    /** In no section. */
    NO_SECTION
}
