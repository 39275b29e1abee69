package com.xj.miremex.internal.wizards.exporttortm.util;

/**
 * A model published on the server, as listed in its reply.
 */
public class ModelDefinition {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " (" + id + ")";
	}
}
