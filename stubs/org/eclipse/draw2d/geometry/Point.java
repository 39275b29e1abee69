/*
 * Stand-in for GEF draw2d's Point (draw2d is not served by Maven Central):
 * an integer point, only the members that MireMex uses.
 */
package org.eclipse.draw2d.geometry;

public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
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
