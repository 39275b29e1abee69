package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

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
	private InterfacePage page;
	private JavaClass createdInterface;

	public NewJavaInterfaceWizard(Model model) {
		this.model = model;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(ActionLabels.NEW_JAVA_INTERFACE);
		page = new InterfacePage(model.getFreeElementName(DEFAULT_NAME));
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		String name = page.nameText.getText().trim();
		String comment = page.commentText.getText().trim();
		String superInterface = page.extendsCombo.getText().trim();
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

	/**
	 * The one page: name, extended interface and comment.
	 */
	private class InterfacePage extends WizardPage {

		private final String defaultName;
		private Text nameText;
		private Combo extendsCombo;
		private Text commentText;

		InterfacePage(String defaultName) {
			super("interfacePage"); //$NON-NLS-1$
			this.defaultName = defaultName;
			setTitle(ActionLabels.NEW_JAVA_INTERFACE);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));

			new Label(composite, SWT.NONE).setText(UiMessages.nameLabel);
			nameText = new Text(composite, SWT.BORDER);
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			nameText.addModifyListener(e -> validateName());

			new Label(composite, SWT.NONE).setText(UiMessages.baseClassLabel);
			extendsCombo = new Combo(composite, SWT.DROP_DOWN);
			extendsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			for (JavaClass javaClass : model.getJavaClasses()) {
				if (javaClass.getType() == JavaTypeEnum.INTERFACE) {
					extendsCombo.add(javaClass.getName());
				}
			}

			Label commentLabel = new Label(composite, SWT.NONE);
			commentLabel.setText(UiMessages.classCommentLabel);
			commentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			commentText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			GridData commentData = new GridData(GridData.FILL_BOTH);
			commentData.heightHint = 80;
			commentText.setLayoutData(commentData);

			nameText.setText(defaultName);
			setControl(composite);
		}

		/**
		 * A warning is shown and lets the page complete; an error blocks it.
		 */
		private void validateName() {
			IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, nameText.getText().trim(),
					null, model);
			setErrorMessage(status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
			setMessage(status.getSeverity() == IStatus.WARNING ? status.getMessage() : null, IMessageProvider.WARNING);
			setPageComplete(status.getSeverity() != IStatus.ERROR);
		}
	}
}
