package com.xj.miremex.objectmodel.elements.util;

/**
 * Text helpers of the object model.
 */
public final class StringUtilities {

    /** The line separator of this system. */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private StringUtilities() {
    }

    /**
     * The Java package name for a model: the model name in lower case, without the characters a
     * Java name cannot hold, and with "_" before it if it starts with a digit.
     */
    public static String createPackageName(String modelName) {
        StringBuilder sb = new StringBuilder();
        for (char c : modelName.toLowerCase().toCharArray()) {
            if (Character.isJavaIdentifierPart(c)) {
                sb.append(c);
            }
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text.length() >= suffix.length()
                && text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean endsWithSpace(String text) {
        return text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1));
    }

    public static String toLowerCaseFirstLetter(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }
}
