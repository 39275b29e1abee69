package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that queries the user for a model name.
 */
class ModelNamePage2 extends BasePage {
	/**
	 * Existing model which outputs should be stored in new model.
	 * Can be null, which means that new model is the only possible output
	 */
	Model model;
	
	/**
	 * A radio button allows one to choose the existing model as output.
	 */
	Button existingModelButton;
	
	/**
	 * A radio button allows one to create new model to add as output.
	 */
	Button newModelButton;
	
	/**
	 * A textbox to input model name
	 */
	Text nameText;
	
	/**
	 * A textbox to input model location
	 */
	Text locationText;

	/**
	 * The model name.
	 */
	String name;

	/**
	 * The model location.
	 */
	String location;

	/**
	 * Context ID
	 */
	private String helpContextId;
	
	public ModelNamePage2(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	/**
	 * Mirrors the completeness that validate sets; read through isValid.
	 */
	boolean valid = true;

	/**
	 * Sets help context id
	 * @param helpContextId Id of context to set
	 */
	public void setHelpContextId(String helpContextId) {
		this.helpContextId = helpContextId;
	}
	
	/* (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		// The layout depends on model being set before this call. With a model it shows radio
		// buttons and a name field; without one it shows name and location fields.
		Composite res = SwtUiHelper.createGridComposite(parent, 2, false);
		
		if (helpContextId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(res, helpContextId);			
		}

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				validate();
			}
		};

		if (model != null) {
			existingModelButton = SwtUiHelper.createRadioButton(res, UiMessages.addToExistingModelOption, 2);
			existingModelButton.addListener(SWT.Selection, listener);
			newModelButton = SwtUiHelper.createRadioButton(res, UiMessages.createNewModelOption, 1);
			newModelButton.addListener(SWT.Selection, listener);
			nameText = SwtUiHelper.createText(res, 1);
			nameText.addListener(SWT.Modify, listener);
			// The existing model is preselected, so the first validate disables the name field.
			existingModelButton.setSelection(true);
		} else {
			SwtUiHelper.createLabel(res, UiMessages.modelNameLabel);
			nameText = SwtUiHelper.createText(res, 1);
			nameText.addListener(SWT.Modify, listener);
			
			SwtUiHelper.createLabel(res, UiMessages.modelLocationLabel);
			locationText = SwtUiHelper.createText(res, 1);
			locationText.addListener(SWT.Modify, listener);
		}
		
		// Sets completeness before the user enters anything.
		validate();
				
		setControl(res);
		Dialog.applyDialogFont(parent);
	}
	
	/* (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// nameText exists in both layouts, so it is the focus fallback.
			if (existingModelButton != null && existingModelButton.getSelection()) {
				existingModelButton.setFocus();
			} else {
				nameText.setFocus();
			}
		}
	}

	/**
	 * Returns the last path element, e.g. "/ws/models/Foo" gives "Foo".
	 */
	public static String getFileName(String file) {
		return new File(file).getName();
	}

	/*
	 * Validates the contents of this wizard page.
	 * <p>
	 * The page is complete when a model name (and, for a new model,
	 * a location) is entered or the existing model is chosen.
	 * </p>
	 */
	protected void validate() {
		// In existing-model mode the name comes from the model folder and location is not touched.
		// Otherwise the name, and without a model also the location, must be non-empty. Whitespace
		// counts as non-empty.
		if (model != null) {
			if (existingModelButton.getSelection()) {
				nameText.setEnabled(false);
				name = getFileName(model.getModelFolder());
				valid = true;
				setPageComplete(true);
			} else {
				nameText.setEnabled(true);
				name = nameText.getText();
				if (name.length() == 0) {
					valid = false;
					setPageComplete(false);
				} else {
					valid = true;
					setPageComplete(true);
				}
			}
		} else {
			name = nameText.getText();
			location = locationText.getText();
			if (name.length() == 0 || location.length() == 0) {
				valid = false;
				setPageComplete(false);
			} else {
				valid = true;
				setPageComplete(true);
			}
		}
	}
	
	/**
	 * Sets model which outputs could be saved to.
	 * By default, new model is created, but if this model is specified,
	 * radiobuttons to select an output become visible.
	 * @param model
	 */
	public void setModel(Model model) {
		// Must be called before createControl, because that method chooses the layout.
		this.model = model;
	}
	
	/**
	 * Gets enterered model name
	 * @return
	 */
	public String getModelName() {
		return name;
	}
	
	/**
	 * Indicates if name(and may be location) are already defined
	 * @return true if output could be created using UI from this page
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Gets enterered model location
	 * @return
	 */
	public String getLocation() {
		return location;
	}
}
