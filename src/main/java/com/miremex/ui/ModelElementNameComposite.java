/*
 * Builds a two-column grid of a single-line name field and a multi-line description field that
 * fills the remaining space. Each name edit runs a library name check against the wizard page's
 * model and copies the result onto the page's error message and completion.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Name and description inputs for a new library. The name is checked on every edit against the
 * libraries of the page's model, and an invalid one keeps the page from completing.
 */
class ModelElementNameComposite extends Composite {

    private final ModelWizardPage wizardPage;
    private Text nameText;
    private Text descriptionText;

    public ModelElementNameComposite(Composite parent, int style, ModelWizardPage wizardPage) {
        super(parent, style);
        this.wizardPage = wizardPage;
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 8;
        layout.marginWidth = 18;
        setLayout(layout);

        new Label(this, SWT.RIGHT).setText(WizardMessages.NAME_LABEL);
        nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // This fires on every change, including text set by code through getNameText, so the
        // page's state follows the field from its first edit on.
        nameText.addModifyListener(e -> validate());

        Label descriptionLabel = new Label(this, SWT.NONE);
        descriptionLabel.setText(WizardMessages.COMMENT_LABEL);
        descriptionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));
        descriptionText = new Text(this, SWT.MULTI | SWT.BORDER);
        descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    private void validate() {
        IStatus status = ElementNameValidation.elementNameValidation(Library.class, nameText.getText(), null,
                wizardPage.getModel(), UiMessages.ELEMENT_KIND);
        // Only an OK status counts: a warning or any other non-OK severity shows its message and
        // blocks the page, just as an error does.
        wizardPage.setErrorMessage(status.isOK() ? null : status.getMessage());
        wizardPage.setPageComplete(status.isOK());
    }

    /**
     * Both fields are made in the constructor, so these getters return a widget from then on.
     */
    public Text getNameText() {
        return nameText;
    }

    public Text getDescriptionText() {
        return descriptionText;
    }
}
