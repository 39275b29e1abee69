package com.xj.miremex.util;

import java.io.File;

/**
 * Paths of the files of a model relative to its folder.
 */
public final class RelativePath {

    private RelativePath() {
    }

    /**
     * The path of the file relative to the folder, with ".." for each level the file lies outside
     * it, and the system's separator.
     */
    public static String getRelativePath(File folder, File file) {
        return folder.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
    }
}
