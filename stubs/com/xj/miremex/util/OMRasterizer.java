/*
 * Plain stand-in of the presentation rasterizer (OMRasterizer), which is not part of this
 * repository: it draws nothing. An image asked for is blank (white), at the requested size.
 */
package com.xj.miremex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Turns the presentation of model elements into images; made by {@link OMRasterizerFactory}.
 */
public class OMRasterizer {
	/** The images made so far; dispose frees them. */
	private final List<Image> images = new ArrayList<Image>();

	OMRasterizer() {
	}

	/**
	 * The part of the presentation at (x, y) of the given width and height, as an SWT image of
	 * that size (at least one pixel each way): blank, as nothing is drawn. It stays valid until
	 * dispose.
	 */
	public Image createSWTImageCropped(double x, double y, double width, double height) {
		ImageData data = new ImageData(Math.max(1, (int) Math.round(width)), Math.max(1, (int) Math.round(height)), 24,
				new PaletteData(0xFF0000, 0xFF00, 0xFF));
		Arrays.fill(data.data, (byte) 0xFF);
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, data);
		images.add(image);
		return image;
	}

	/**
	 * Frees the images made by this rasterizer.
	 */
	public void dispose() {
		for (Image image : images) {
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
	}
}
