/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the engine's internal helper that the program itself calls.
 */
package com.xj.miremex.engine.internal;

/**
 * The engine's internal helper functions, with only those the program calls.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Whether two values are equal, two nulls counting as equal.
     */
    public static boolean equalsOrNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
