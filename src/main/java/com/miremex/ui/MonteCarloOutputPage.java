/*
 * Wizard page wrapping a ChartDataPage panel; completion follows that panel's validity, and
 * getOutputs returns the panel's chart series.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloOutputPage extends WizardPage {
	
	private ChartDataPage outputPanel;
	
	public MonteCarloOutputPage() {
		super("monte carlo experiment page4");
		this.setTitle(UiMessages.MonteCarloOutputPage_Title);
		this.setDescription(UiMessages.MonteCarloOutputPage_Description);
		
	}

	@Override
	public void createControl(Composite parent) {
		outputPanel = new com.miremex.ui.ChartDataPage(parent, SWT.NONE, this);
		setControl(outputPanel);
	}

	@Override
	public boolean isPageComplete() {
		// Asks the panel on every call, so completion follows changes in its data; it needs
		// createControl to have run.
		return outputPanel.isValid();
	}
	
	public ChartSeries[] getOutputs() {
		return outputPanel.getChartData();
	}
	
}
