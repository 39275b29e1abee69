/*
 * Stand-in for GEF draw2d's ColorConstants (draw2d is not served by Maven Central):
 * only the colours that MireMex uses.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;

public interface ColorConstants {
	Color red = new Color(255, 0, 0);
	Color white = new Color(255, 255, 255);
	/** Face colour of a push button. */
	Color button = new Color(240, 240, 240);
}
