package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page bound to a content object of type T.
 */
public interface OwnedPage<T extends Marker> extends IWizardPage {

	/**
	 * @return true if content of page complies with requirements
	 */
	boolean isValid();
	/**
	 * refresh controls based on underlying content
	 */
	void refresh();
	/**
	 * @return underlying content
	 */
	T getContent();
	/**
	 * update content to initial state and refresh controls
	 */
	void reset();
}
