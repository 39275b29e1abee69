/*
 * Wizard page that embeds a ContextSelectPage panel for the given model and exposes the panel's
 * state through login-named accessors. The username accessor returns the panel's selected path,
 * the password accessor its new name, and isLoginValid whether a new name is selected. Going back
 * is blocked, and next is enabled only while the panel reports valid input.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationContext;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class LoginPage extends WizardPage {

	private ContextSelectPage loginPanel;
	private LoginContext loginContext;
	private Model model;
			
	protected LoginPage(Model model) {
		super(""); 
		this.model = model;
	}

	@Override
	public void createControl(Composite parent) {
		// Each accessor that reads the panel dereferences loginPanel, so createControl must run
		// first.
		loginPanel = new ContextSelectPage(parent, this, model);
		setControl(loginPanel);
		this.setTitle(UiMessages.LoginPage_Title);
		this.setDescription(UiMessages.LoginPage_Description);
		// Completion is set once here from the panel's starting state; canFlipToNextPage asks the
		// panel again on each call.
		this.setPageComplete(loginPanel.isValid());
	}
	
	public void setSimulationContexts(List<SimulationContext> contexts) {
		loginPanel.setContexts(contexts);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return loginPanel.isValid();
	}
	
	public boolean isLoginValid() {
		return loginPanel.isNewNameSelected();
	}

	public String getUsername() {
		return loginPanel.getSelectedPath();
	}

	public String getPassword() {
		return loginPanel.getNewName();
	}

	public LoginContext getLoginContext() {
		return loginContext;
	}

	public void setLoginContext(LoginContext loginContext) {
		this.loginContext = loginContext;
	}
}
