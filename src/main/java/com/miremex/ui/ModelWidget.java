/*
 * SWT composite that holds a wizard page and uses itself as the container, while subclasses build
 * their controls.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

abstract class ModelWidget <T extends IWizardPage> extends Composite {

	T wizardPage;
	Composite container;

	ModelWidget(Composite parent, T page) {
		super(parent, SWT.NONE);
		this.wizardPage = page;
		this.container = this;
	}

	protected abstract void createControls();
}
