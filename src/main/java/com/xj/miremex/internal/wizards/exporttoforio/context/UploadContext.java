/*
 * Adds an array of error messages to the inherited status fields.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class UploadContext extends SimpleContext{
	private String[] errors;

	public String[] getErrors() {
		return errors;
	}
}
