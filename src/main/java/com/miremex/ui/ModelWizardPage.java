/*
 * Shows a name-and-description form as one wizard page, fills the name field with a default
 * library name, and reads back what the user typed. createControl reads libraryName once, so
 * setLibraryName only changes the default if it is called before the page's controls are built.
 * Both getters read the live widgets, so they work only after createControl has run. The Model
 * given to the first constructor is stored and returned unchanged.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class ModelWizardPage extends WizardPage {
    
    private ModelElementNameComposite
        form;
    private Model
        model;
    private String
        libraryName = "MyLibrary";
    
    public ModelWizardPage(Model model) {
        super("page1");
        this.model = model;
    }
    
    /**
     * This constructor leaves model null, so getModel returns null for pages built this way.
     */
    public ModelWizardPage(String pageName, String title, ImageDescriptor titleImage)  {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {
        form = new ModelElementNameComposite(parent, SWT.NONE, this);
        Text nameText = form.getNameText();
        nameText.setText(libraryName);
        // Selecting the prefilled default lets the user's first keystroke replace it.
        nameText.selectAll();
        setControl(form);
        setTitle(UiMessages.newLibraryPageTitle);
        setDescription(UiMessages.newLibraryPageDescription);
    }

    public String getEnteredDescription() {
        return form.getDescriptionText().getText();
    }

    public String getEnteredName() {
        return form.getNameText().getText();
    }
    
    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public Model getModel() {
        return model;
    }

}
