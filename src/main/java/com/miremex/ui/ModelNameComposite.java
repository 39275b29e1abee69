/*
 * Provides the label and text field where a model name is typed on a wizard page, and validates
 * the name on every edit. The listener runs element-name validation for a Java class against the
 * current model. It turns the result into the page's message, error message and completion flag.
 * The owning page is fixed at construction, while the model comes from setModel and is null until
 * then.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ModelNameComposite extends Composite {

    private Label nameLabel = null;
    private Text nameText = null;
    private ModelNameWizardPage wizardPage;
    /**
     * Context handed to name validation on each edit; the validator receives null if setModel has
     * not been called.
     */
    private Model model;

    public ModelNameComposite(Composite parent, int style, ModelNameWizardPage wizardPage) {
        super(parent, style);
        this.wizardPage = wizardPage;
        createControls();
    }

    private void createControls() {

        GridData gridData2 = new GridData();
        gridData2.horizontalAlignment = GridData.END;
        gridData2.horizontalIndent = 3;
        gridData2.verticalAlignment = GridData.CENTER;
        
        GridData gridData1 = new GridData();
        gridData1.horizontalAlignment = GridData.END;
        gridData1.verticalAlignment = GridData.CENTER;
        
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalAlignment = GridData.FILL;
        
        GridData gridData4 = new GridData();
        gridData4.grabExcessHorizontalSpace = true;
        gridData4.verticalAlignment = GridData.CENTER;
        gridData4.horizontalAlignment = GridData.FILL;

        // Two columns: the right-aligned label in the first and the text field in the second,
        // which takes the spare width.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 8;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 18;
        gridLayout.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout);
        this.setSize(new Point(314, 227));
        nameLabel = new Label(this, SWT.RIGHT);
        nameLabel.setText(Messages2.modelNameLabel);
        
        nameLabel.setLayoutData(gridData1);
        nameText = new Text(this, SWT.BORDER);
        nameText.setToolTipText("");
        nameText.setLayoutData(gridData4);
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Runs on every text change, including changes made through setText, and uses the
                // model held at that moment, so a later setModel affects only later edits.
                IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, nameText.getText(), null, model, DialogMessages.modelElementKind);
                if (status != null && !status.isOK()) {
                    if (status.getSeverity() == IStatus.WARNING) {
                        // The error is cleared first because a page shows its error message in
                        // preference to its normal message, so an earlier error would hide this
                        // warning.
                        wizardPage.setErrorMessage(null);
                        wizardPage.setMessage(status.getMessage(), IMessageProvider.WARNING);
                    } else {
                        wizardPage.setMessage(null);
                        wizardPage.setErrorMessage(status.getMessage());
                    }

                    // A warning still lets the user finish; any other non-OK severity, such as an
                    // error, blocks the page.
                    wizardPage.setPageComplete(status.getSeverity() == IStatus.WARNING);
                } else {
                    // A null or OK status clears both messages and marks the page complete.
                    wizardPage.setMessage(null);
                    wizardPage.setErrorMessage(null);
                    wizardPage.setPageComplete(true);
                }
            }
        });
    }

    public Text getNameText() {
        return nameText;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }
}
