package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * An object that provides a status
 *
 */
public interface StatusProvider {
	/**
	 * The status reflecting this object's current state.
	 */
	IStatus getStatus();
}
