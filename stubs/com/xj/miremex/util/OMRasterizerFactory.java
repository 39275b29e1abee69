/*
 * Plain stand-in of the presentation rasterizer (OMRasterizer), which is not part of this
 * repository: it draws nothing. An image asked for is blank (white), at the requested size.
 */
package com.xj.miremex.util;

import java.util.Collection;

/**
 * Makes the rasterizers of model elements' presentations.
 */
public final class OMRasterizerFactory {

	private OMRasterizerFactory() {
	}

	/**
	 * A rasterizer of the presentation of the given model elements; dispose it after use.
	 */
	public static OMRasterizer createRasterizer(Collection<?> elements) {
		return new OMRasterizer();
	}
}
