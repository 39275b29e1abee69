/*
 * Wizard page that shows a ModelDefinitionChooser for one model name and reports what the user
 * chose in it. isValid returns whether the chooser is in create-new mode, getModelDefinition
 * returns its selected definition, and setModelDefinitions forwards the definitions to it. Going
 * back is disabled.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttortm.util.ModelDefinition;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelDefinitionPage extends WizardPage {

	private ModelDefinitionChooser content;
	private String modelName;

	protected ModelDefinitionPage(String modelName, ImageDescriptor imageDescriptor) {
		super("");
		this.modelName = modelName;
		setImageDescriptor(imageDescriptor);
	}

	@Override
	public void createControl(Composite parent) {
		// The chooser exists only after this runs, and every accessor below depends on it.
		content = new ModelDefinitionChooser(parent, this, modelName);
		setControl(content);
		this.setTitle(UiMessages.ModelDefinitionPage_Title);
		this.setDescription(UiMessages.ModelDefinitionPage_Description);
		// Completion reflects the chooser's state at creation; canFlipToNextPage checks it again
		// on each call.
		this.setPageComplete(content.isSelectionValid());
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {
		return content.isSelectionValid();
	}

	public boolean isValid() {
		return content.isCreateNew();
	}

	public ModelDefinition getModelDefinition() {
		return content.getSelectedDefinition();
	}

	public void setModelDefinitions(ModelDefinition[] definitions) {
		content.setDefinitions(definitions);
	}

}
