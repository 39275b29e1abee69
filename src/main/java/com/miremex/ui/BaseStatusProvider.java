/*
 * Turns a subclass's message into a platform status: a non-null message gives an ERROR status, and
 * a null message gives OK.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class BaseStatusProvider implements StatusProvider {

	@Override
	public final IStatus getStatus() {
		String message = getMessage();
		return new Status(message != null ? IStatus.ERROR : IStatus.OK, "unknown", message);
	}

	protected abstract String getMessage();
}
