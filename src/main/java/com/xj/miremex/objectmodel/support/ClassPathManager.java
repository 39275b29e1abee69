package com.xj.miremex.objectmodel.support;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Class path of the models.
 */
public class ClassPathManager {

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
        return String.join(File.pathSeparator, entries);
    }
}
