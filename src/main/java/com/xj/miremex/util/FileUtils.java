package com.xj.miremex.util;

import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * File operations of the IDE. The copy methods take the target first and the source second.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the source file over the target, creating the target's folder when needed.
     *
     * @throws UncheckedIOException when the file cannot be copied
     */
    public static void copyFile(File target, File source) {
        File folder = target.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the file into the folder under its own name; nothing for a null file.
     *
     * @throws UncheckedIOException when the file cannot be copied
     */
    public static void copyFileToFolder(IPath file, String folder) {
        if (file != null) {
            File source = file.toFile();
            copyFile(new File(folder, source.getName()), source);
        }
    }

    /**
     * Copies the folder at relativePath in sourceFolder, with everything in it, to the same
     * relative path in targetFolder. Files whose path relative to sourceFolder (with the
     * system's separators or '/') is among skippedFiles are not copied; neither are the target
     * folder and what is in it when it lies inside the folder copied.
     *
     * @throws UncheckedIOException when a file cannot be copied
     */
    public static void copyFolderToFolder(File targetFolder, File sourceFolder, String relativePath, List<String> skippedFiles) {
        File source = new File(sourceFolder, relativePath);
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        File target = new File(targetFolder, relativePath);
        target.mkdirs();
        for (File child : children) {
            String childPath = relativePath.length() == 0 ? child.getName() : relativePath + File.separator + child.getName();
            if (child.getAbsoluteFile().equals(targetFolder.getAbsoluteFile())) {
                continue;
            }
            if (child.isDirectory()) {
                copyFolderToFolder(targetFolder, sourceFolder, childPath, skippedFiles);
            } else if (!skippedFiles.contains(childPath) && !skippedFiles.contains(childPath.replace(File.separatorChar, '/'))) {
                copyFile(new File(targetFolder, childPath), child);
            }
        }
    }

    /**
     * A new empty folder in the system's temporary folder.
     */
    public static File createTempDirectory() throws IOException {
        return Files.createTempDirectory("miremex").toFile(); //$NON-NLS-1$
    }

    /**
     * A name for a new file in the folder: the given name when no file has it, otherwise the name
     * with "_" and the smallest index from 1 that no file has, before its extension.
     */
    public static String getFileName(String folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
        String fileName = name;
        for (int index = 1; new File(folder, fileName).exists(); index++) {
            fileName = base + '_' + index + extension;
        }
        return fileName;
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

    /**
     * The whole text of the file, read as UTF-8.
     *
     * @throws UncheckedIOException when the file cannot be read
     */
    public static String readTextFile(String fileName) {
        try {
            return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the text over the file, as UTF-8.
     *
     * @throws UncheckedIOException when the file cannot be written
     */
    public static void writeTextFile(String fileName, String text) {
        try {
            Files.write(new File(fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The named materials of a 3D file with the colours the file gives them, in the order of the
     * file: each Material with a DEF name and its diffuse colour (0.8 by default), in an X3D file
     * (XML) or a VRML/classic X3D file.
     *
     * @throws UncheckedIOException when the file cannot be read
     */
    public static List<Object3DColorMapping> readObject3DColorMappings(File file) {
        String text = readTextFile(file.getPath());
        List<Object3DColorMapping> mappings = new ArrayList<Object3DColorMapping>();
        Matcher material = MATERIAL_ELEMENT.matcher(text);
        while (material.find()) {
            Matcher name = DEF_ATTRIBUTE.matcher(material.group());
            if (name.find()) {
                Matcher color = DIFFUSE_COLOR_ATTRIBUTE.matcher(material.group());
                mappings.add(new Object3DColorMapping(name.group(2), toRgb(color.find() ? color.group(2) : null)));
            }
        }
        Matcher classicMaterial = CLASSIC_MATERIAL.matcher(text);
        while (classicMaterial.find()) {
            Matcher color = CLASSIC_DIFFUSE_COLOR.matcher(classicMaterial.group(2));
            mappings.add(new Object3DColorMapping(classicMaterial.group(1), toRgb(color.find() ? color.group(1) : null)));
        }
        return mappings;
    }

    private static final Pattern MATERIAL_ELEMENT = Pattern.compile("<Material\\b[^>]*>"); //$NON-NLS-1$
    private static final Pattern DEF_ATTRIBUTE = Pattern.compile("\\sDEF\\s*=\\s*(['\"])(.*?)\\1"); //$NON-NLS-1$
    private static final Pattern DIFFUSE_COLOR_ATTRIBUTE = Pattern.compile("\\sdiffuseColor\\s*=\\s*(['\"])(.*?)\\1"); //$NON-NLS-1$
    private static final Pattern CLASSIC_MATERIAL = Pattern.compile("\\bDEF\\s+(\\S+)\\s+Material\\s*\\{([^}]*)\\}"); //$NON-NLS-1$
    private static final Pattern CLASSIC_DIFFUSE_COLOR = Pattern.compile("\\bdiffuseColor\\s+(\\S+\\s+\\S+\\s+\\S+)"); //$NON-NLS-1$

    /**
     * The colour "r g b", each from 0 to 1, as 0xRRGGBB; the default diffuse colour for null.
     */
    private static int toRgb(String color) {
        String[] parts = color == null ? new String[0] : color.trim().split("[\\s,]+"); //$NON-NLS-1$
        int rgb = 0;
        for (int i = 0; i < 3; i++) {
            double value = 0.8;
            if (i < parts.length) {
                try {
                    value = Double.parseDouble(parts[i]);
                } catch (NumberFormatException e) {
                    // a wrong number keeps the default
                }
            }
            rgb = rgb << 8 | (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
        }
        return rgb;
    }
}
