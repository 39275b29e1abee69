/*
 * Plain stand-in of the 3D renderer (com.xj.miremex.graphics3d), which is not part of this
 * repository: it draws nothing of its own. It gives an AWT Graphics2D on a blank image of the
 * requested size and hands what the caller painted there on to SWT.
 */
package com.xj.miremex.graphics3d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class Graphics2DRenderer {
	private BufferedImage awtImage;
	private Graphics2D graphics2D;
	private Image swtImage;

	/**
	 * Starts a drawing on a new blank image of the given size.
	 */
	public void prepareRendering(int width, int height) {
		if (graphics2D != null) {
			graphics2D.dispose();
		}
		awtImage = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		graphics2D = awtImage.createGraphics();
	}

	/**
	 * The Graphics2D of the image that prepareRendering started.
	 */
	public Graphics2D getGraphics2D() {
		return graphics2D;
	}

	/**
	 * Turns the image drawn so far into an SWT image; with transparent, the pixels left blank stay
	 * transparent, otherwise they are white.
	 */
	public void renderImage(boolean transparent) {
		int width = awtImage.getWidth();
		int height = awtImage.getHeight();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[width];
		byte[] alpha = new byte[width];
		for (int y = 0; y < height; y++) {
			awtImage.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++) {
				int a = row[x] >>> 24;
				alpha[x] = (byte) a;
				if (!transparent) {
					// Over white: c * a + 255 * (1 - a)
					int r = ((row[x] >> 16 & 0xFF) * a + 255 * (255 - a)) / 255;
					int g = ((row[x] >> 8 & 0xFF) * a + 255 * (255 - a)) / 255;
					int b = ((row[x] & 0xFF) * a + 255 * (255 - a)) / 255;
					row[x] = r << 16 | g << 8 | b;
				}
				row[x] &= 0xFFFFFF;
			}
			data.setPixels(0, y, width, row, 0);
			if (transparent) {
				data.setAlphas(0, y, width, alpha, 0);
			}
		}
		if (swtImage != null) {
			swtImage.dispose();
		}
		swtImage = new Image(Display.getCurrent(), data);
	}

	/**
	 * Draws the image that renderImage made at the origin of the graphics.
	 */
	public void paintRenderedImage(SWTGraphics graphics) {
		if (swtImage != null) {
			graphics.drawImage(swtImage, 0, 0);
		}
	}

	public void dispose() {
		if (graphics2D != null) {
			graphics2D.dispose();
			graphics2D = null;
		}
		if (swtImage != null) {
			swtImage.dispose();
			swtImage = null;
		}
		awtImage = null;
	}
}
