package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the new Java class wizard, and the page of the new Java interface wizard: the
 * class's name, which must be free among the model's Java classes, its base class, one of the
 * model's or any other, and its comment.
 */
class NameElementPage extends WizardPage {

    private final Model model;
    private final String defaultName;
    private final JavaTypeEnum baseType;
    private Text nameText;
    private Combo baseClassCombo;
    private Text commentText;

    NameElementPage(Model model, String defaultName) {
        this(model, defaultName, null);
    }

    /**
     * @param baseType the type of the model's Java classes offered as the base, or null for all
     */
    NameElementPage(Model model, String defaultName, JavaTypeEnum baseType) {
        super("namePage"); //$NON-NLS-1$
        this.model = model;
        this.defaultName = defaultName;
        this.baseType = baseType;
        setTitle(UiMessages.javaClassPageTitle);
        setDescription(UiMessages.javaClassPageDescription);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.NONE).setText(UiMessages.nameLabel);
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateName();
            }
        });

        new Label(composite, SWT.NONE).setText(UiMessages.baseClassLabel);
        baseClassCombo = new Combo(composite, SWT.DROP_DOWN);
        baseClassCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (JavaClass javaClass : model.getJavaClasses()) {
            if (baseType == null || javaClass.getType() == baseType) {
                baseClassCombo.add(javaClass.getName());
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
        IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, getClassName(), null, model);
        setErrorMessage(status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
        setMessage(status.getSeverity() == IStatus.WARNING ? status.getMessage() : null, IMessageProvider.WARNING);
        setPageComplete(status.getSeverity() != IStatus.ERROR);
    }

    public String getClassName() {
        return nameText.getText().trim();
    }

    public String getClassComment() {
        return commentText.getText();
    }

    public String getBaseClassName() {
        return baseClassCombo.getText().trim();
    }

    /**
     * @return the model's Java class chosen as the base class, or null when the base class is
     *         none or not of the model
     */
    public JavaClass getBaseClass() {
        for (JavaClass javaClass : model.getJavaClasses()) {
            if (javaClass.getName().equals(getBaseClassName())) {
                return javaClass;
            }
        }
        return null;
    }
}
