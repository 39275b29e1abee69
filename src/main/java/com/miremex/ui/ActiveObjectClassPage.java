/*
 * Wizard page that shows an ObjectLimitComposite for one ActiveObjectClass and hands refresh,
 * reset and validity checks to that panel. The panel exists only after createControl runs, so
 * refresh, isValid, isPageComplete, dispose and reset all need createControl to have been called
 * first.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for creation/editing ActiveObjectClass
 *
 */
public class ActiveObjectClassPage extends NumberedWizardPage<AgentCreationModel>  {

	private ObjectLimitComposite panel;
	private ActiveObjectClass activeClass;

	protected ActiveObjectClassPage(ActiveObjectClass activeClass, AgentCreationModel model) {
		super(model, ""); //$NON-NLS-1$
		this.activeClass = activeClass;
		setTitle(UiMessages.activeObjectClassPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		panel = new ObjectLimitComposite(parent, activeClass, this);
		setControl(panel);
	}


	@Override
	public void refresh() {
		super.refresh();
		panel.refreshControls();
	}

	@Override
	public boolean isValid() {
		return panel.isValid();
	}

	@Override
	public boolean isPageComplete() {
		// The page counts as complete only when the panel's own check passes and the superclass
		// also reports it complete.
		if(isValid() && super.isPageComplete()){
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		panel.dispose();
		super.dispose();
	}

	@Override
	public void reset() {
		panel.refreshControls();
	}
}
