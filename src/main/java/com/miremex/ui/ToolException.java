package com.miremex.ui;

import java.security.GeneralSecurityException;

/**
 * Raised when a licence is refused: its key, edition, hardware or support period does not fit this
 * installation. It is a security exception, so a licence refused as one kind is tried as the next
 * kind, as a licence whose signature does not verify is. The message says why, for the user.
 */
public class ToolException extends GeneralSecurityException {

	private static final long serialVersionUID = 1L;

	public ToolException(String message) {
		super(message);
	}
}
