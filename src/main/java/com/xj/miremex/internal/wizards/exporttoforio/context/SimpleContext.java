/*
 * Holds a numeric status code plus short and full messages, readable only through getters;
 * status_code defaults to 0.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class SimpleContext {
	private int status_code;
	private String short_message;
	private String message;

	public int getStatus_code() {
		return status_code;
	}
	
	public String getShort_message() {
		return short_message;
	}

	public String getMessage() {
		return message;
	}
}
