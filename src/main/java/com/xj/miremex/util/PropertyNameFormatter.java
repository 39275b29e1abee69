package com.xj.miremex.util;

/**
 * Shows the name of a property as words: "initialValue" as "Initial Value". A name that is
 * already in words stays as it is.
 */
public final class PropertyNameFormatter {

    private PropertyNameFormatter() {
    }

    public static String format(String propertyName) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < propertyName.length(); i++) {
            char c = propertyName.charAt(i);
            if (i == 0) {
                c = Character.toUpperCase(c);
            } else if (Character.isUpperCase(c) && Character.isLowerCase(propertyName.charAt(i - 1))) {
                text.append(' ');
            }
            text.append(c);
        }
        return text.toString();
    }
}
