package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard that makes a Java interface of a model: its name, free among the model's Java classes,
 * the interface it extends, one of the model's interfaces or any other, and its comment. The
 * interface made is read through getCreatedInterface once the wizard finishes; the caller adds it
 * to the model.
 */
public class NewJavaInterfaceWizard extends Wizard {

	/**
	 * The name of a new interface, before its index.
	 */
	private static final String DEFAULT_NAME = "JavaInterface"; //$NON-NLS-1$

	private final Model model;
	private NameElementPage page;
	private JavaClass createdInterface;

	public NewJavaInterfaceWizard(Model model) {
		this.model = model;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(ActionLabels.NEW_JAVA_INTERFACE);
		page = new NameElementPage(model, model.getFreeElementName(DEFAULT_NAME), JavaTypeEnum.INTERFACE);
		page.setTitle(ActionLabels.NEW_JAVA_INTERFACE);
		page.setDescription(null);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		String name = page.getClassName();
		String comment = page.getClassComment().trim();
		String superInterface = page.getBaseClassName();
		StringBuilder text = new StringBuilder();
		if (comment.length() > 0) {
			text.append("/**\n"); //$NON-NLS-1$
			for (String line : comment.split("\\R")) { //$NON-NLS-1$
				text.append(" * ").append(line).append('\n'); //$NON-NLS-1$
			}
			text.append(" */\n"); //$NON-NLS-1$
		}
		text.append("public interface ").append(name); //$NON-NLS-1$
		if (superInterface.length() > 0) {
			text.append(" extends ").append(superInterface); //$NON-NLS-1$
		}
		text.append(" {\n}\n"); //$NON-NLS-1$
		createdInterface = (JavaClass) JavaClassFactory.create(JavaClass.class);
		createdInterface.setName(name);
		createdInterface.setText(text.toString());
		createdInterface.setType(JavaTypeEnum.INTERFACE);
		return true;
	}

	/**
	 * @return the interface made, or null before the wizard finishes
	 */
	public JavaClass getCreatedInterface() {
		return createdInterface;
	}
}
