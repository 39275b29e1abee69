/*
 * Gives Gson an empty SimulationContext to fill, returning a fresh instance on each call whatever
 * type is passed.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class SimulationContextInstanceCreator implements InstanceCreator<SimulationContext> {
	public SimulationContext createInstance(Type type) {
		return new SimulationContext();
	}
}
