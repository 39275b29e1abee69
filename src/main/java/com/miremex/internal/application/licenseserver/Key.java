/*
 * Adds one key string to the inherited error fields and appends it after the parent's text form.
 */
package com.miremex.internal.application.licenseserver;

public class Key extends Error {
	private String key;

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return super.toString() + String.format(", key: %s", key);
	}
}
