package com.xj.miremex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * The characters of the array, in order, as a list.
     */
    public static List<Character> toList(char[] chars) {
        List<Character> list = new ArrayList<Character>(chars.length);
        for (char c : chars) {
            list.add(c);
        }
        return list;
    }
}
