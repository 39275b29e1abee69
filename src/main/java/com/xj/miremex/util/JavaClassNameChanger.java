package com.xj.miremex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Changes the name of a Java class in its source code: its declaration, its constructors and
 * each use of the name, plain or qualified by the model's package.
 */
public class JavaClassNameChanger {

    /**
     * The source with each whole identifier equal to the old name, and each use of it qualified
     * by the package, written with the new name.
     */
    public String fixBody(String packageName, String body, String oldName, String newName) {
        String qualified = packageName == null || packageName.isEmpty() ? "" : "(?:" + Pattern.quote(packageName + '.') + ")?"; //$NON-NLS-1$ //$NON-NLS-2$
        Pattern name = Pattern.compile("(?<![\\p{javaJavaIdentifierPart}.])(" + qualified + ")" + Pattern.quote(oldName) //$NON-NLS-1$ //$NON-NLS-2$
                + "(?![\\p{javaJavaIdentifierPart}])"); //$NON-NLS-1$
        return name.matcher(body).replaceAll("$1" + Matcher.quoteReplacement(newName)); //$NON-NLS-1$
    }
}
