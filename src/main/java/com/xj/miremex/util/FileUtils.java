package com.xj.miremex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File operations of the IDE. The copy methods take the target first and the source second.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the source file over the target, creating the target's folder when needed.
     */
    public static void copyFile(File target, File source) throws IOException {
        File folder = target.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A new empty folder in the system's temporary folder.
     */
    public static File createTempDirectory() throws IOException {
        return Files.createTempDirectory("miremex").toFile(); //$NON-NLS-1$
    }

    /**
     * Deletes the folder with everything in it; a missing folder is no error.
     */
    public static void deleteDirectory(File directory) throws IOException {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    Files.delete(child.toPath());
                }
            }
        }
        Files.deleteIfExists(directory.toPath());
    }
}
