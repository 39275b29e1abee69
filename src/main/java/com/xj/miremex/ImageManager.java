package com.xj.miremex;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Finds the images of a bundle under its icons/ folder. An image that is not there is given as
 * the missing-image descriptor.
 */
public class ImageManager {

    /**
     * Kinds of images, each with its folder under icons/ and the suffix of its file names.
     */
    public enum ImageType {
        ROOT("", ""), //$NON-NLS-1$ //$NON-NLS-2$
        OBJECT("obj16/", "_obj"), //$NON-NLS-1$ //$NON-NLS-2$
        TOOLBAR("tool16/", "_edit"), //$NON-NLS-1$ //$NON-NLS-2$
        STATUS("status16/", "_misc"), //$NON-NLS-1$ //$NON-NLS-2$
        DECORATION("ovr16/", "_ovr"), //$NON-NLS-1$ //$NON-NLS-2$
        WIZARD("wizban/", "_wiz"); //$NON-NLS-1$ //$NON-NLS-2$

        private final String folder;
        private final String suffix;

        ImageType(String folder, String suffix) {
            this.folder = folder;
            this.suffix = suffix;
        }
    }

    private static final Map<Bundle, ImageManager> instances = new HashMap<Bundle, ImageManager>();

    private final Bundle bundle;

    public ImageManager(String bundleId) {
        this(Platform.getBundle(bundleId));
    }

    private ImageManager(Bundle bundle) {
        this.bundle = bundle;
    }

    public static synchronized ImageManager getInstance(Bundle bundle) {
        ImageManager manager = instances.get(bundle);
        if (manager == null) {
            manager = new ImageManager(bundle);
            instances.put(bundle, manager);
        }
        return manager;
    }

    /**
     * @param path the image file, relative to the bundle root
     */
    public ImageDescriptor findImage(String path) {
        URL url = bundle == null ? null : FileLocator.find(bundle, new Path(path), null);
        return ImageDescriptor.createFromURL(url);
    }

    /**
     * The object icon of the element's kind, named as its class.
     */
    public ImageDescriptor findObjectImage(Object element) {
        return findImage(element.getClass().getSimpleName(), ImageType.OBJECT);
    }

    public ImageDescriptor findImage(String name, ImageType type) {
        return findImage(name, type, true);
    }

    /**
     * @param enabled whether the enabled (e) or the disabled (d) variant of a tool image is wanted
     */
    public ImageDescriptor findImage(String name, ImageType type, boolean enabled) {
        String folder = type == ImageType.TOOLBAR ? (enabled ? "e" : "d") + type.folder : type.folder; //$NON-NLS-1$ //$NON-NLS-2$
        return findImage("icons/" + folder + name + type.suffix + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
