package com.xj.miremex.objectmodel.support;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A restriction of a library: how many embedded objects of its classes whose names match a regular
 * expression the models that use one another may hold together. The expression is compiled once.
 * Two restrictions of the same library package, expression and count are equal, so that the counts
 * kept for one go on for the other.
 */
public class CompiledRestriction {

    private final String libraryName;
    private final String packageName;
    private final Pattern pattern;
    private final int maxCount;

    /**
     * @param libraryName the name of the library, shown to the user
     * @param packageName the Java package of the library's classes
     * @param regex the expression the whole class name must match
     * @param maxCount how many embedded objects of the matching classes are allowed
     */
    public CompiledRestriction(String libraryName, String packageName, String regex, int maxCount) {
        this.libraryName = libraryName;
        this.packageName = packageName;
        this.pattern = Pattern.compile(regex);
        this.maxCount = maxCount;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The compiled expression.
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * The expression as written.
     */
    public String getRegex() {
        return pattern.pattern();
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Whether the restriction is about the class of that name, which it must match whole.
     */
    public boolean matches(String className) {
        return className != null && pattern.matcher(className).matches();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CompiledRestriction)) {
            return false;
        }
        CompiledRestriction other = (CompiledRestriction) obj;
        return Objects.equals(packageName, other.packageName) && getRegex().equals(other.getRegex())
            && maxCount == other.maxCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, getRegex(), maxCount);
    }
}
