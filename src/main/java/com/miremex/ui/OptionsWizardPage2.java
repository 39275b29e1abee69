package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import java.util.Collection;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page with options of the new Java class.
 */
class OptionsWizardPage2 extends WizardPage {

	/**
	 * Composite with option controls.
	 */
	private FieldEditorComposite optionsPanel;

	/**
	 * Model.
	 */
	private Model model;

	/**
	 * First option check box.
	 */
	private Button firstOption;

	/**
	 * Second option check box.
	 */
	private Button secondOption;

	/**
	 * Constructs an empty page.
	 */
	protected OptionsWizardPage2() {
		// Leaves model null; createControl then passes null to the panel.
		super("page2");  //$NON-NLS-1$
	}

	/**
	 * Constructs the page for the given model.
	 * @param model Model
	 */
	public OptionsWizardPage2(Model model) {
		super("page2");  //$NON-NLS-1$
		this.model = model;
	}

	public void createControl(Composite parent) {
		optionsPanel = new FieldEditorComposite(parent, SWT.NONE, this, model);
		
		firstOption = new Button(optionsPanel, SWT.CHECK);
		firstOption.setText(UiMessages.optionsPageFirstOption);
		// Both options start checked.
		firstOption.setSelection(true);

		secondOption = new Button(optionsPanel, SWT.CHECK);
		secondOption.setText(UiMessages.optionsPageSecondOption);
		secondOption.setSelection(true);

		
		setControl(optionsPanel);
		setTitle(UiMessages.optionsPageTitle);
		setDescription(UiMessages.optionsPageDescription);
	}
	
	public Button getFirstOption() {
		return firstOption;
	}

	public Button getSecondOption() {
		return secondOption;
	}

	public Collection<SelectedElement> getSelectedElements() {
		// Valid only after createControl has run.
		return optionsPanel.getRows();
	}
	
	public void refreshButtons() {
		getContainer().updateButtons();
	}
}
