package com.miremex.ui;

/**
 * Unchecked exception for a request that the licence server refused or could not answer; the
 * licence wizard catches it to offer the other kinds of licence.
 */
public class LicenseServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
