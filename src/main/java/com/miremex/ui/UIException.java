/*
 * Checked exception for UI failures; each constructor passes its message and/or cause to
 * Exception.
 */
package com.miremex.ui;

public class UIException extends Exception {

	public UIException() {
		super();
	}

	public UIException(String message, Throwable cause) {
		super(message, cause);
	}

	public UIException(String message) {
		super(message);
	}

	public UIException(Throwable cause) {
		super(cause);
	}

}
