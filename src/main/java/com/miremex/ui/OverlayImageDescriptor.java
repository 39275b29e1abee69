/*
 * Composes an icon of the given width and 16 pixels high from a base image and an overlay
 * descriptor. Either may be null and is then skipped, and image data that cannot be read is drawn
 * as DEFAULT_IMAGE_DATA.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayImageDescriptor extends CompositeImageDescriptor {

	static final int ICON_WIDTH = 16;
	static final int ICON_HEIGHT = 16;	
	
	private Image image;
	private ImageDescriptor descriptor;
	private int width;
	private boolean rightAligned = false;
	
	public OverlayImageDescriptor(Image image, ImageDescriptor descriptor) {
		this.image = image;
		this.descriptor = descriptor;
		width = ICON_WIDTH;
	}
	
	public OverlayImageDescriptor(Image image, ImageDescriptor descriptor, int width) {
		this(image, descriptor);
		this.width = width;
	}
	
	public OverlayImageDescriptor(Image image,
			ImageDescriptor descriptor, int width, boolean rightAligned) {
		this(image, descriptor, width);
		this.rightAligned = rightAligned;
	}
	
	@Override
	protected Point getSize() {
		return new Point(width, ICON_HEIGHT);
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		ImageData data;
		if (rightAligned) {
			if (image != null) {
				data= image.getImageData();
				if (data == null)
					data= DEFAULT_IMAGE_DATA;	
				// Right-aligned layout: the base sits flush with the right edge and the descriptor
				// at the left, centred vertically. For example, width 32 with a 16-wide base puts
				// the base at x 16, and a 10-high descriptor lands at y (16 - 10) / 2 = 3.
				drawImage(data, this.width - data.width, 0);
			}
			if (descriptor != null) {
				data= descriptor.getImageData();
				if (data == null)
					data= DEFAULT_IMAGE_DATA;					
				drawImage(data, 0, (ICON_HEIGHT - data.height) / 2);
			}
		} else {		
			if (image != null) {
				data= image.getImageData();
				if (data == null)
					data= DEFAULT_IMAGE_DATA;	
				drawImage(data, 0, 0);
			}
			if (descriptor != null) {
				data= descriptor.getImageData();
				if (data == null)
					data= DEFAULT_IMAGE_DATA;					
				// Default layout puts the overlay in the bottom-right corner; an 8 by 8 overlay on
				// width 16 goes to (8, 8).
				drawImage(data, this.width - data.width, ICON_HEIGHT - data.height);
			}	
		}
	}
}
