/*
 * Stand-in for GEF draw2d's PrecisionPoint (draw2d is not served by Maven Central):
 * a point with double coordinates.
 */
package org.eclipse.draw2d.geometry;

public class PrecisionPoint extends Point {
	private final double px;
	private final double py;

	public PrecisionPoint(double x, double y) {
		super((int) Math.floor(x), (int) Math.floor(y));
		this.px = x;
		this.py = y;
	}

	@Override
	public double preciseX() {
		return px;
	}

	@Override
	public double preciseY() {
		return py;
	}
}
