package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A page that names a new class of a model, through a {@link ModelNameComposite}: each name
 * entered is checked as a Java class name of the model.
 */
public class ModelNameWizardPage extends WizardPage {

    private final Model model;

    public ModelNameWizardPage(String pageName, Model model) {
        super(pageName);
        this.model = model;
    }

    @Override
    public void createControl(Composite parent) {
        ModelNameComposite composite = new ModelNameComposite(parent, SWT.NONE, this);
        composite.setModel(model);
        setControl(composite);
    }
}
