/*
 * Pairs a field name with its error text, exposed only through getters.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class ErrorContext {
	private String field;
	private String error;
	
	public String getField() {
		return field;
	}
	
	public String getError() {
		return error;
	}
}
