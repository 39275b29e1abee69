/*
 * Plain stand-in of the 3D renderer (com.xj.miremex.graphics3d), which is not part of this
 * repository: it draws nothing. A renderer of a 3D file is valid when the file can be read.
 */
package com.xj.miremex.graphics3d;

import java.awt.Graphics2D;
import java.io.File;

public class Renderer {
	private final String fileName;

	Renderer(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Whether the 3D file exists and can be read.
	 */
	public boolean isValid() {
		File file = new File(fileName);
		return file.isFile() && file.canRead();
	}

	/**
	 * Would draw the scene from the given viewpoint into a width by height area; draws nothing.
	 */
	public void render(Graphics2D graphics, int viewpoint, int width, int height) {
	}
}
