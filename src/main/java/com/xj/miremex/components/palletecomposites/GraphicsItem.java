/*
 * Base palette item that keeps small and large images plus selected variants built on demand, and
 * passes images other than DEFAULT_IMAGE to an optional IResourceCollector for later disposal.
 * Both base images fall back to the shared DEFAULT_IMAGE, which the setters never collect and
 * disposeResources never disposes.
 */
package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.swt.graphics.Image;

public abstract class GraphicsItem implements IGraphicsItem {
	
	/**
	 * Style bits combined with |: bit 1 picks the large image and bit 2 the selected variant, so
	 * LARGE_IMAGE | SELECTED_STYLE = 3 asks for the selected large image, and 0 for the plain
	 * small one.
	 */
	public final static int SMALL_IMAGE = 0;
	public final static int LARGE_IMAGE = 1;
	public final static int SELECTED_STYLE = 2;
	
	private IResourceCollector resourceCollector;
	
	private Image smallImage = DEFAULT_IMAGE;
	private Image largeImage = DEFAULT_IMAGE;
	private Image selectedSmallImage;
	private Image selectedLargeImage;

	/**
	 * Declared before DEFAULT_IMAGE because static fields are initialised in textual order and
	 * DEFAULT_IMAGE is loaded through this manager.
	 */
	protected static final ImageManager IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	public static final Image DEFAULT_IMAGE = IMAGE_MANAGER.findImage("icons/etool16/ActiveObject_edit.gif").createImage();
	
	public GraphicsItem(String name) {	
	}
	
	/**
	 * Only the large bit matters here, and a null image resets that slot to DEFAULT_IMAGE.
	 */
	public void setImage(Image image, int style) {
		if ((style & LARGE_IMAGE) > 0) {
			if (image == null) {
				largeImage = DEFAULT_IMAGE;
			} else {
				largeImage = image;
				if (resourceCollector != null && image != DEFAULT_IMAGE) {
					resourceCollector.collect(largeImage);
				}
			}
		} else {
			if (image == null) {
				smallImage = DEFAULT_IMAGE;
			} else {
				smallImage = image;
				if (resourceCollector != null && image != DEFAULT_IMAGE) {
					resourceCollector.collect(smallImage);
				}
			}
		}
	}
	
	/**
	 * A selected variant is built from the current base image on first request, registered with
	 * the collector if one is set, and cached, so a later setImage does not rebuild it.
	 */
	public Image getImage(int style) {
		if ((style & SELECTED_STYLE) > 0) {
			if ((style & LARGE_IMAGE) > 0) {
				if (selectedLargeImage == null) {
					selectedLargeImage = ParsePicturesUtils.createSelectedImage(largeImage);
					if (resourceCollector != null) {
						resourceCollector.collect(selectedLargeImage);
					}
				}
				return selectedLargeImage;
			} else {
				if (selectedSmallImage == null) {
					selectedSmallImage = ParsePicturesUtils.createSelectedImage(smallImage);
					if (resourceCollector != null) {
						resourceCollector.collect(selectedSmallImage);
					}
				}
				return selectedSmallImage;
			}
		}
		return ((style & LARGE_IMAGE) > 0) ? largeImage : smallImage;
	}

	public void setResourceCollector(IResourceCollector resourceCollector) {
		this.resourceCollector = resourceCollector;
		if (smallImage != DEFAULT_IMAGE) {
			this.resourceCollector.collect(smallImage);
		}
		if (largeImage != DEFAULT_IMAGE) {
			this.resourceCollector.collect(largeImage);
		}
		if (selectedSmallImage != DEFAULT_IMAGE) {
			this.resourceCollector.collect(selectedSmallImage);
		}
		if (selectedLargeImage != DEFAULT_IMAGE) {
			this.resourceCollector.collect(selectedLargeImage);
		}
	}

	/**
	 * Does nothing without a collector, since images are released only through it.
	 */
	public void disposeResources() {
		if (resourceCollector != null) {
			if (smallImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(smallImage);
			}
			if (largeImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(largeImage);
			}
			if (selectedSmallImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(selectedSmallImage);
			}
			if (selectedLargeImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(selectedLargeImage);
			}
		}
	}	
}
