/*
 * Wizard page that hosts a SpaceParametersComposite for one active object class and, on refresh,
 * writes the composite's parameters into the shared AgentCreationModel. It never allows flipping
 * to a next page. It counts as complete only once the composite exists and reports valid input.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import org.eclipse.swt.widgets.Composite;

/**
 * Selection page that contains properties of class
 */
public class ClassSelectionPage extends NumberedWizardPage<AgentCreationModel> {
	private SpaceParametersComposite pageControl;
	private ActiveObjectClass activeObjectClass;

	protected ClassSelectionPage(ActiveObjectClass activeObjectClass, AgentCreationModel model) {
		super(model, "");
		setTitle(UiMessages.ClassSelectionPage_Title);
		this.activeObjectClass = activeObjectClass;
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		pageControl = new SpaceParametersComposite(parent, activeObjectClass, this);
		setControl(pageControl);
	}

	@Override
	public boolean hasInvalidSelection() {
		// Before createControl runs the composite is null, and that counts as an invalid
		// selection.
		return pageControl != null ? ! pageControl.isValid() : true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Dereferences pageControl, so refresh needs createControl to have run first; the
		// composite is reset before its parameters are copied into extraProperties.
		pageControl.reset();
		getContent().extraProperties.set(pageControl.getParameters());
	}

	@Override
	public boolean isPageComplete() {
		return !hasInvalidSelection() && super.isPageComplete(); 
	}

	@Override
	public void dispose() {
		pageControl.dispose();
		super.dispose();
	}

	@Override
	public void onDeactivate() {
		// do nothing
	}

}
