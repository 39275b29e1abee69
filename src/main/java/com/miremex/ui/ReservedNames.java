package com.miremex.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names that a parameter may not take, since the generated code gives them a meaning of its own:
 * the words of the Java language and the fields that every generated agent has.
 */
public final class ReservedNames {

    /**
     * The keywords and literals of the Java language.
     */
    public static final Set<String> KEYWORDS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "true", "false", "null"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * The fields that every generated agent has from its base class: its engine and its owner.
     */
    public static final Set<String> IDENTIFIERS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "engine", "owner"))); //$NON-NLS-1$ //$NON-NLS-2$

    private ReservedNames() {
    }
}
