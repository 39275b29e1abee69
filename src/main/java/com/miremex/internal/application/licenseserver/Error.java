/*
 * Holds an error number and message as plain strings; hasErrno is false exactly when the error
 * number is null.
 */
package com.miremex.internal.application.licenseserver;

public class Error {
	protected String errno;
	protected String error;

	public boolean hasErrno() {
		return errno != null;
	}

	public String getErrno() {
		return errno;
	}
	
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return String.format("errno: %s, error: %s", errno, error);
	}
}
