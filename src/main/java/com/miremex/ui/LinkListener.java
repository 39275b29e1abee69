package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page whose content is a {@link LinkCheckPanel} built from the label
 * text and link text given in the constructor. The page is complete once
 * the panel is checked.
 */
abstract public class LinkListener extends WizardPage {

	private LinkCheckPanel pageContent;
	private String title;
	private String labelText;
	private String linkText;

	protected LinkListener(final String title, final String labelText, final String linkText) {
		super(""); //$NON-NLS-1$
		this.title = title;
		this.labelText = labelText;
		this.linkText = linkText;
	}

	public void createControl(final Composite parent) {
		pageContent = new LinkCheckPanel(parent, this, labelText, linkText);
		setControl(pageContent);
		setTitle(title);
	}

	abstract public void refresh();

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	public boolean isComplete() {
		return pageContent.isChecked();
	}

}
