/*
 * Hosts a NamePage as the wizard page's control, built from the model, the NewOptionsListWizard
 * listener, the options list and the initial name passed to the four-argument constructor; the
 * other constructors leave all of these null. getPanelValue reads the name back from that panel.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.options.OptionsList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** 
 * A wizard page hosting the options list panel
 */
class OptionsWizardPage extends WizardPage {
	private Model model;
	private String initialName;
	private NamePage optionsPanel;
	private OptionsList options;
	private NewOptionsListWizard panelListener;
	
	public OptionsWizardPage() {
		// "page1" and "page2" are the names that identify the page within its wizard.
		super("page1");
	}
	
	public OptionsWizardPage(String actualName, String title, ImageDescriptor imageDescriptor){
		super(actualName, title, imageDescriptor);
	}

	public OptionsWizardPage(Model model, NewOptionsListWizard listener, OptionsList options, String name) {
		super("page2");
		this.model = model;
		panelListener = listener;
		this.options = options;
		this.initialName = name;
	}

	public void createControl(Composite parent) {
		optionsPanel = new NamePage(parent, SWT.NONE, model, panelListener, this, options, initialName);
		setControl(optionsPanel);		
		setTitle(UiMessages.OPTIONS_PAGE_TITLE);
		setDescription(UiMessages.OPTIONS_PAGE_DESCRIPTION);
	}
	
	public NamePage getOptionsPanel(){
		return this.optionsPanel;
	}
	
	public String getPanelValue(){
		// optionsPanel is set only in createControl, so this must not be called before the control
		// is created.
		return this.optionsPanel.getName();
	}
}
