package com.xj.miremex;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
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
     * The name of the object icon of a node of the model tree: that of its class (of the first
     * named class for an anonymous one), "ActiveObject" for an agent type; null for anything that
     * is not a tree node.
     */
    public String findImageName(Object element) {
        if (!(element instanceof ITreeNode)) {
            return null;
        }
        if (element instanceof ActiveObjectClass) {
            return "ActiveObject"; //$NON-NLS-1$
        }
        Class<?> type = element.getClass();
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    /**
     * Whether the element's icon carries the 3D overlay: an element of the animation that is shown
     * in the 3D scene.
     */
    public static boolean requires3DDecoration(Object element) {
        return element instanceof AbstractAnimationLayerElement
                && ModelUtilities.getDrawMode((AbstractAnimationLayerElement) element).isShowIn3D();
    }

    /**
     * The image with the 3D overlay at its bottom right when the element requires it, else the
     * image itself.
     */
    public ImageDescriptor decorateImage(Object element, ImageDescriptor image) {
        if (!requires3DDecoration(element)) {
            return image;
        }
        return new DecorationOverlayIcon(image, findImage("3d", ImageType.DECORATION), IDecoration.BOTTOM_RIGHT); //$NON-NLS-1$
    }

    /**
     * The icon of the library that the embedded object's agent type comes from: the icon file of
     * the open library whose package is that of the type. A relative icon file is taken from the
     * folder of the library file, or of the library's model. The image is kept in the registry
     * under the file's path. Null when the type is not from a library with an icon, or the file
     * cannot be read.
     */
    public static Image getEOLIbraryImage(EmbeddedObject embeddedObject, ImageRegistry registry) {
        ClassReference reference = embeddedObject.getAocReference();
        if (reference == null || reference.getPackageName() == null) {
            return null;
        }
        for (Library library : MiremexWorkspace.getWorkspace().getLibraries()) {
            if (reference.getPackageName().equals(library.getJavaPackageName()) && library.getIconFile() != null
                    && !library.getIconFile().isEmpty()) {
                File icon = new File(library.getIconFile());
                if (!icon.isAbsolute()) {
                    String folder = library.getLibraryFile() != null ? new File(library.getLibraryFile()).getParent()
                            : library.getModel() != null ? library.getModel().getModelFolder() : null;
                    icon = new File(folder, library.getIconFile());
                }
                String key = icon.getAbsolutePath();
                Image image = registry.get(key);
                if (image == null && icon.isFile()) {
                    try {
                        image = new Image(Display.getCurrent(), key);
                        registry.put(key, image);
                    } catch (SWTException e) {
                        return null;
                    }
                }
                return image;
            }
        }
        return null;
    }

    /**
     * @param enabled whether the enabled (e) or the disabled (d) variant of a tool image is wanted
     */
    public ImageDescriptor findImage(String name, ImageType type, boolean enabled) {
        String folder = type == ImageType.TOOLBAR ? (enabled ? "e" : "d") + type.folder : type.folder; //$NON-NLS-1$ //$NON-NLS-2$
        return findImage("icons/" + folder + name + type.suffix + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
