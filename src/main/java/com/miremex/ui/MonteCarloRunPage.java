/*
 * Wizard page wrapping a DataTableComposite of run rows: next needs valid rows, completion needs
 * the whole table to be valid, and getRunSettings returns the rows.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloRunPage extends WizardPage {
	
	private DataTableComposite panel;
	
	public MonteCarloRunPage() {
		super("monte carlo experiment page3");
	}

	@Override
	public void createControl(Composite parent) {
		panel = new DataTableComposite(parent, SWT.NONE, this);
		setControl(panel);
		
		// Title and description are set only once the control has been created.
		this.setTitle(UiMessages.MonteCarloRunPage_Title);
		this.setDescription(UiMessages.MonteCarloRunPage_Description);
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return panel.hasValidRows();
	}
	
	@Override
	public boolean isPageComplete() {
		return panel.isValid();
	}

	public DataTableRow[] getRunSettings() {
		return panel.getRows();
	}
}
