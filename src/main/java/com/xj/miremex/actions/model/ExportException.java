package com.xj.miremex.actions.model;

/**
 * A model export that cannot go on, e.g. because its folder cannot be made.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}

	public ExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
