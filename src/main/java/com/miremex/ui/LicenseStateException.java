package com.miremex.ui;

/**
 * Unchecked exception raised when a licence that was read can no longer be used, such as one whose
 * term has ended. The message says why, for the user.
 */
public class LicenseStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenseStateException(String message) {
		super(message);
	}
}
