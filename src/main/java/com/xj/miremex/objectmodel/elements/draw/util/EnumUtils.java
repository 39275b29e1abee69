package com.xj.miremex.objectmodel.elements.draw.util;

/**
 * Finds the constant of an enum by the text that it shows to the user.
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * @return the first of the values whose text equals the given text, or null when none does
     */
    public static <E extends IHumanReadable> E getEnumByText(String text, E[] values) {
        for (E value : values) {
            if (value.getText().equals(text)) {
                return value;
            }
        }
        return null;
    }
}
