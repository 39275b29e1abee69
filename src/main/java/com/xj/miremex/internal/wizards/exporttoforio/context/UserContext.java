/*
 * Holds only a path string, read through getPath.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class UserContext {
	private String path;

	public String getPath() {
		return path;
	}
}
