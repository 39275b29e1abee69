/*
 * Stand-in for GEF draw2d's SWTGraphics (draw2d is not served by Maven Central):
 * draws on an SWT GC with a translation, only the members that MireMex uses.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public class SWTGraphics {
	private final GC gc;
	private float dx, dy;

	public SWTGraphics(GC gc) {
		this.gc = gc;
	}

	public void translate(float x, float y) {
		dx += x;
		dy += y;
	}

	public void setAntialias(int value) {
		gc.setAntialias(value);
	}

	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, Math.round(x + dx), Math.round(y + dy));
	}
}
