package com.miremex.ui;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helps with the names that the generated code uses as Java identifiers: their comparable form and
 * names that none of a set of names has yet.
 */
public final class IdentifierNames {

    private IdentifierNames() {
    }

    /**
     * The name with every character that cannot be part of a Java identifier left out, so that
     * "Color list" and "Colorlist" compare alike; an empty text for null.
     */
    public static String normalize(String name) {
        if (name == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The name when none of the taken names equals it; otherwise the name without its trailing
     * digits, followed by the smallest index from 1 that none of them has.
     * {@link JavaClassFactory#generateUniqueName} gives it the names of elements.
     */
    public static String uniqueName(String name, Collection<String> taken) {
        Set<String> names = new HashSet<String>(taken);
        if (!names.contains(name)) {
            return name;
        }
        String baseName = name.replaceFirst("\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        for (int index = 1;; index++) {
            if (!names.contains(baseName + index)) {
                return baseName + index;
            }
        }
    }
}
