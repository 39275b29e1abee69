package com.xj.miremex.components;

import com.xj.miremex.ImageManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;

/**
 * Images that the components share, made once from the icons of the MireMex bundle (an icon that
 * is not there gives the missing-image picture). The class is first used on the user interface
 * thread.
 */
public final class ImageConstants {

    private static final ImageManager IMAGES = ImageManager.getInstance(FrameworkUtil.getBundle(ImageConstants.class));

    /** The remove button. */
    public static final Image REMOVE_IMAGE = create("etool16/Remove_edit"); //$NON-NLS-1$
    /** The remove button while the mouse is over it. */
    public static final Image REMOVE_IMAGE_OVER = create("etool16/RemoveOver_edit"); //$NON-NLS-1$

    private ImageConstants() {
    }

    private static Image create(String name) {
        return new Image(Display.getDefault(), IMAGES.findImage(name, ImageManager.ImageType.ROOT).getImageData());
    }
}
