/*
 * Stand-in for GEF draw2d's PrecisionRectangle (draw2d is not served by Maven Central):
 * a rectangle with double coordinates, only the members that MireMex uses.
 */
package org.eclipse.draw2d.geometry;

public class PrecisionRectangle {
	private final double x, y;

	/** Width and height are not kept: nothing reads them. */
	public PrecisionRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}
}
