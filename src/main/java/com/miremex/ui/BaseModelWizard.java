package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.Wizard;

/**
 * Base of the wizards that make a model, such as the new-model wizard and the import wizard: once
 * finished, it gives the model made, its name and the path of its file.
 */
public abstract class BaseModelWizard extends Wizard {

    /**
     * @return the model made, or null when none was made
     */
    public abstract Model getModel();

    /**
     * The name of the model, as entered in the wizard.
     */
    public abstract String getName();

    /**
     * The path of the model's file, as chosen in the wizard.
     */
    public abstract String getPath();
}
