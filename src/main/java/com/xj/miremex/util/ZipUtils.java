package com.xj.miremex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs folders into zip archives made in a new temporary folder.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Packs everything in the folder, with the sub-folders.
     */
    public static File addFolderToZip(String folderPath, String zipName) throws IOException {
        File[] files = new File(folderPath).listFiles();
        return addFolderToZip(folderPath, zipName, files == null ? new File[0] : files, true);
    }

    /**
     * Packs the given files of the folder, under their paths relative to it.
     *
     * @param recursive whether the contents of the given sub-folders are packed too
     * @return the archive, named zipName
     */
    public static File addFolderToZip(String folderPath, String zipName, File[] files, boolean recursive) throws IOException {
        File zipFile = new File(FileUtils.createTempDirectory(), zipName);
        String root = new File(folderPath).getCanonicalPath();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                addFile(out, root, file, recursive);
            }
        } finally {
            out.close();
        }
        return zipFile;
    }

    private static void addFile(ZipOutputStream out, String root, File file, boolean recursive) throws IOException {
        String path = file.getCanonicalPath();
        String name = path.startsWith(root + File.separator) ? path.substring(root.length() + 1) : file.getName();
        name = name.replace(File.separatorChar, '/');
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/")); //$NON-NLS-1$
            out.closeEntry();
            File[] children = file.listFiles();
            if (recursive && children != null) {
                for (File child : children) {
                    addFile(out, root, child, true);
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), out);
            out.closeEntry();
        }
    }
}
