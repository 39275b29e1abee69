package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.Wizard;

public class NewJavaClassWizard extends Wizard {
	
	/**
	 * Page with name/options of the class we create.
	 */
	private NameElementPage namePage; 
	
	/**
	 * Page with further options of the class.
	 */
	private OptionsWizardPage2 optionsPage;
	
	/**
	 * New Java class instance.
	 */
	private JavaClass createdClass;
	/**
	 * Name of the Java class without index.
	 */
	private String defaultName = DefaultNames.JAVA_CLASS;
	/**
	 * Model where class will be created.
	 */
	private Model model;
	/**
	 * Base class of the new Java class.
	 */
	private JavaClass baseClass; 
	

	/**
	 * Creates and configures a new instance of <code>NewJavaClassWizard</code>.
	 */
	public NewJavaClassWizard(Model model) {
		this.model = model; 
	}
	
	
	@Override
	public boolean performFinish() {
		// Both pages must have built their controls before finish, or the option getters return
		// null.
		baseClass = namePage.getBaseClass();
		createdClass = JavaClassFactory.createJavaClass(
				namePage.getClassName(), 
				namePage.getClassComment(), 
				namePage.getBaseClassName(),
				optionsPage.getSelectedElements(),
				optionsPage.getFirstOption().getSelection(),
				optionsPage.getSecondOption().getSelection());
		// Always finishes; the created class is read afterwards through getCreatedClass.
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(UiMessages.newJavaClassWizardTitle);
		// Proposes a default name not already taken in the model.
		namePage = new NameElementPage(model, model.getFreeElementName(defaultName));
		this.addPage(namePage);
		optionsPage = new OptionsWizardPage2(model);
		this.addPage(optionsPage);
	}

	public JavaClass getCreatedClass() {
		return createdClass;
	}

	public JavaClass getBaseClass() {
		return baseClass;
	}
}
