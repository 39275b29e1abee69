/*
 * Wizard page that asks for an element name and an alias, prefilling the name and reading both
 * back from an ElementNameComposite.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class ModelNamePage extends WizardPage {

    private ElementNameComposite nameControl;

    private String name;

    private Model model;

    public ModelNamePage(Model model, String name) {
        super("page1");
        this.model = model;
        this.name = name;
    }

    public void createControl(Composite parent) {
        nameControl = new ElementNameComposite(parent, SWT.NONE, this);
        Text text = nameControl.getNameText();
        text.setText(name);
        // Selecting the prefilled name lets the first keystroke replace it.
        text.selectAll();
        setControl(nameControl);
        setTitle(UiMessages.elementNameTitle);
    }

    public String getAlias() {
        return nameControl.getCommentText().getText();
    }

    public String getElementName() {
        return nameControl.getNameText().getText();
    }

    public void setName(String name) {
        // Only reaches the text field if called before createControl, which is where the stored
        // name is copied into it.
        this.name = name;
    }

    public Model getModel() {
        return model;
    }

}
