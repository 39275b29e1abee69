/*
 * Holds a status code and a list of simulations; the list stays null if nothing sets it.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

import java.util.List;

public class SimulationsContext {
	private int status_code;
	private List<SimulationContext> simulations;

	public int getStatus_code() {
		return status_code;
	}
	
	public List<SimulationContext> getSimulations() {
		return simulations;
	}
}
