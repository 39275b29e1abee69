/*
 * Holds a simulation's name and path, readable only through getters.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class SimulationContext {
	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
