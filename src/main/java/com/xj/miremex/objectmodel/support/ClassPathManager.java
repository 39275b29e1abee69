package com.xj.miremex.objectmodel.support;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Class path of the models.
 */
public class ClassPathManager {

    private static final String GRAPHICS_3D_BUNDLE = "com.xj.miremex.graphics3d"; //$NON-NLS-1$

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
