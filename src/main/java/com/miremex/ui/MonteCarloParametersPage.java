/*
 * Wizard page wrapping a ParameterValuesComposite, exposing the panel itself together with its
 * repeat count and its pairs of parameter and value text for a later wizard step.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.util.Pair;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloParametersPage extends WizardPage {

	private ParameterValuesComposite experimentPanel;
	
	public MonteCarloParametersPage() {
		super("monte carlo experiment page2");
		this.setTitle(UiMessages.MonteCarloParametersPage_Title);
		this.setDescription(UiMessages.MonteCarloParametersPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		experimentPanel = new ParameterValuesComposite(parent, SWT.NONE, this);
		setControl(experimentPanel);
	}
	
	public ParameterValuesComposite getExperimentPanel() {
		return experimentPanel;
	}

	/**
	 * The run count and the parameter pairs are read straight from the panel on each call, so both
	 * need createControl to have run first.
	 */
	public Integer getRunCount() {
		return experimentPanel.getRepeatCount();
	}

	public List<Pair<Parameter, String>> getParameterPairs() {
		return experimentPanel.getParameterValues();		
	}
	
}
