package com.xj.miremex.objectmodel.support;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.xj.miremex.objectmodel.elements.ClassPathEntry;
import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Class path of the models: the engine's jars (in the lib folder of the engine bundle), the jars
 * that some elements need (Excel, GIS, the optimizer), the model's own class path entries, and
 * the Java project that the model is built in.
 */
public class ClassPathManager {

    private static final String GRAPHICS_3D_BUNDLE = "com.xj.miremex.graphics3d"; //$NON-NLS-1$
    private static final String ENGINE_BUNDLE = "com.xj.miremex.engine6"; //$NON-NLS-1$
    private static final String ENGINE_LIB = "lib/"; //$NON-NLS-1$
    private static final String ENGINE_JAR_PREFIX = "com.xj.miremex.engine"; //$NON-NLS-1$
    private static final String LICENSES_FOLDER = "licenses"; //$NON-NLS-1$
    private static final String FORIO_FOLDER = "lib/forio"; //$NON-NLS-1$

    private final Model model;
    private boolean includeForioJars;

    public ClassPathManager(Model model) {
        this.model = model;
    }

    /**
     * The model whose class path this is.
     */
    public Model getModel() {
        return model;
    }

    /**
     * Whether the class path that {@link #refreshClassPath(int)} sets also holds the jars that a
     * model exported to the hosting service needs.
     */
    public void setIncludeForioJars(boolean includeForioJars) {
        this.includeForioJars = includeForioJars;
    }

    /**
     * Sets the class path of the Java project that the model is built in (that of the model's
     * source manager for the build), after refreshing the project to the given depth (an
     * {@link org.eclipse.core.resources.IResource} depth): its source folders, then the engine's
     * jars, the hosting service's jars when included, and the model's own entries. Nothing happens
     * while the model has no such project.
     */
    public void refreshClassPath(int depth) throws JavaModelException {
        IProject project = model.getSourceManagerForBuild().getEclipseProject();
        if (!project.isOpen()) {
            return;
        }
        try {
            project.refreshLocal(depth, null);
            if (!project.hasNature(JavaCore.NATURE_ID)) {
                return;
            }
        } catch (CoreException e) {
            throw new JavaModelException(e);
        }
        IJavaProject javaProject = JavaCore.create(project);
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (IClasspathEntry entry : javaProject.getRawClasspath()) {
            if (entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY) {
                entries.add(entry);
            }
        }
        List<IPath> jars = new ArrayList<IPath>(getEngineJarLocations(null, true, true, true));
        if (includeForioJars) {
            jars.addAll(Arrays.asList(getEngineBundleFiles(FORIO_FOLDER)));
        }
        for (ClassPathEntry cpe : model.getClassPathEntries()) {
            File file = new File(cpe.getLocation());
            if (cpe.isImported() && model.getModelFolder() != null) {
                file = new File(model.getModelFolder(), cpe.getLocation());
            }
            jars.add(new Path(file.getAbsolutePath()));
        }
        for (IPath jar : jars) {
            if (jar != null) {
                entries.add(JavaCore.newLibraryEntry(jar, null, null));
            }
        }
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
    }

    /**
     * The engine's jars that a model needs: the engine, its 3D part and its resources when asked
     * for, and its texts; all of them (useLocale) or only those of the locale (none for the
     * default language). An entry is null when the engine bundle lacks that jar.
     */
    public List<IPath> getEngineJarLocations(Locale locale, boolean useLocale, boolean graphics3DJarsNeeded, boolean engineResourcesNeeded) {
        List<IPath> locations = new ArrayList<IPath>();
        for (String name : getEngineJarNames(locale, useLocale, graphics3DJarsNeeded, engineResourcesNeeded)) {
            locations.add(getEngineBundleFile(ENGINE_LIB + name));
        }
        return locations;
    }

    /**
     * The file names of the jars of {@link #getEngineJarLocations}, in the same order.
     */
    public List<String> getEngineJarNames(Locale locale, boolean useLocale, boolean graphics3DJarsNeeded, boolean engineResourcesNeeded) {
        List<String> names = new ArrayList<String>();
        names.add(ENGINE_JAR_PREFIX + ".jar"); //$NON-NLS-1$
        if (graphics3DJarsNeeded) {
            names.add(ENGINE_JAR_PREFIX + ".al3d.jar"); //$NON-NLS-1$
        }
        if (engineResourcesNeeded) {
            names.add(ENGINE_JAR_PREFIX + ".resources.jar"); //$NON-NLS-1$
        }
        if (useLocale) {
            names.add(ENGINE_JAR_PREFIX + ".nl.jar"); //$NON-NLS-1$
        } else if (locale != null) {
            names.add(ENGINE_JAR_PREFIX + ".nl_" + locale + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return names;
    }

    /**
     * The engine's jar that runs an exported model on its own; null when the engine bundle lacks it.
     */
    public IPath getEngineRuntimeJarLocation() {
        return getEngineBundleFile(ENGINE_LIB + ENGINE_JAR_PREFIX + ".sa.jar"); //$NON-NLS-1$
    }

    /**
     * The jar of the GIS maps; null when the engine bundle lacks it.
     */
    public IPath getOpenMapJarLocation() {
        return getEngineBundleFile(ENGINE_LIB + "openmap.jar"); //$NON-NLS-1$
    }

    /**
     * The jars that read and write Excel files (those whose names start with "poi").
     */
    public IPath[] getPoiJarLocations() {
        List<IPath> jars = new ArrayList<IPath>();
        for (IPath jar : getEngineBundleFiles(ENGINE_LIB)) {
            if (jar.lastSegment().startsWith("poi") && jar.lastSegment().endsWith(".jar")) { //$NON-NLS-1$ //$NON-NLS-2$
                jars.add(jar);
            }
        }
        return jars.toArray(new IPath[jars.size()]);
    }

    /**
     * The optimizer's jar; null when the engine bundle lacks it.
     */
    public IPath getOptimizerJarLocation() {
        return getEngineBundleFile(ENGINE_LIB + "OptQuest.jar"); //$NON-NLS-1$
    }

    /**
     * The licence texts that go with the engine's jars into an export.
     */
    public IPath[] getLicensesFiles() {
        return getEngineBundleFiles(LICENSES_FOLDER);
    }

    /**
     * A file of the engine bundle as a local path; null when the bundle or the file is missing.
     */
    private static IPath getEngineBundleFile(String entry) {
        Bundle bundle = Platform.getBundle(ENGINE_BUNDLE);
        URL url = bundle == null ? null : bundle.getEntry(entry);
        if (url == null) {
            return null;
        }
        try {
            return new Path(new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The files (not folders) of a folder of the engine bundle; none when it is missing.
     */
    private static IPath[] getEngineBundleFiles(String folder) {
        List<IPath> files = new ArrayList<IPath>();
        IPath location = getEngineBundleFile(folder);
        File[] children = location == null ? null : location.toFile().listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isFile()) {
                    files.add(new Path(child.getAbsolutePath()));
                }
            }
        }
        return files.toArray(new IPath[files.size()]);
    }

    /**
     * Returns the class path with the entries of the bundle's Bundle-ClassPath added after it, each
     * as a file of the local file system; entries already on the class path are not repeated.
     */
    public static String updateClassPath(Bundle bundle, String classPath) {
        Set<String> entries = new LinkedHashSet<String>();
        if (classPath != null && classPath.length() > 0) {
            for (String entry : classPath.split(File.pathSeparator)) {
                entries.add(entry);
            }
        }
        entries.addAll(bundleClassPath(bundle));
        return String.join(File.pathSeparator, entries);
    }

    /**
     * The jars of the 3D graphics bundle, which models with 3D animation need; none when that
     * bundle is not installed.
     */
    public static IPath[] getGraphics3DJars() {
        Bundle bundle = Platform.getBundle(GRAPHICS_3D_BUNDLE);
        List<IPath> jars = new ArrayList<IPath>();
        if (bundle != null) {
            for (String entry : bundleClassPath(bundle)) {
                if (entry.endsWith(".jar")) { //$NON-NLS-1$
                    jars.add(new Path(entry));
                }
            }
        }
        return jars.toArray(new IPath[jars.size()]);
    }

    /**
     * The bundle's Bundle-ClassPath entries that it holds, as absolute paths of local files.
     */
    private static List<String> bundleClassPath(Bundle bundle) {
        List<String> entries = new ArrayList<String>();
        try {
            String header = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
            ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, header == null ? "." : header); //$NON-NLS-1$
            for (ManifestElement element : elements) {
                URL url = bundle.getEntry(element.getValue());
                if (url != null) {
                    entries.add(new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath());
                }
            }
        } catch (BundleException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return entries;
    }
}
