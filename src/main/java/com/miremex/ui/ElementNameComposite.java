/*
 * Form with a name field and a multi-line comment field for a new element, laid out as two columns
 * of label and input. Each edit of the name is checked by ElementNameValidation against the model
 * taken from the owning ModelNamePage. The result sets that page's message, error message and
 * completion state. The page reads the values the user entered through getNameText and
 * getCommentText.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ElementNameComposite extends Composite {
    private ModelNamePage wizardPage;
    private Label nameLabel = null;
    private Text commentText = null;
    private Text nameText = null;
    private Label commentLabel = null;
    private Model model;

    public ElementNameComposite(Composite parent, int style, ModelNamePage wizardPage) {
        super(parent, style);
        this.wizardPage = wizardPage;
        // The model is read once here, and every later validation uses this instance.
        model = this.wizardPage.getModel();
        createControls();
    }

    private void createControls() {
        // gridData2 stretches the name field, gridData11 right-aligns its label, gridData1 puts
        // the comment label at the top, and gridData lets the comment field fill the remaining
        // space in both directions.
        GridData gridData2 = new GridData();          
        gridData2.horizontalAlignment = GridData.FILL;
        gridData2.grabExcessHorizontalSpace = true;
        gridData2.verticalAlignment = GridData.CENTER;

        GridData gridData1 = new GridData();         
        gridData1.horizontalAlignment = GridData.CENTER;
        gridData1.verticalAlignment = GridData.BEGINNING;

        GridData gridData11 = new GridData();
        gridData11.horizontalAlignment = GridData.END;
        gridData11.verticalAlignment = GridData.CENTER;

        GridData gridData = new GridData();  
        gridData.grabExcessHorizontalSpace = true; 
        gridData.verticalAlignment = GridData.FILL; 
        gridData.verticalSpan = 1;  
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        GridLayout gridLayout1 = new GridLayout();  
        gridLayout1.numColumns = 2;
        gridLayout1.verticalSpacing = 8;
        gridLayout1.marginHeight = 5;
        gridLayout1.marginWidth = 18;
        gridLayout1.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout1);
        this.setSize(new Point(314, 227));

        nameLabel = new Label(this, SWT.RIGHT);
        nameLabel.setText(WizardMessages.NAME_LABEL);
        nameLabel.setLayoutData(gridData11);

        nameText = new Text(this, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        nameText.setLayoutData(gridData2);
        nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Checks the text as the name of an ActiveObjectClass in the model.
				IStatus status = ElementNameValidation.elementNameValidation(ActiveObjectClass.class, nameText.getText(), null, model, UiMessages.ELEMENT_KIND);
				// There are three outcomes. A null or OK status clears both messages and completes
				// the page. WARNING shows a warning and still completes the page. Any other
				// severity shows an error and leaves the page incomplete.
				if (status != null && !status.isOK()) {
					if (status.getSeverity() == IStatus.WARNING) {
						wizardPage.setErrorMessage(null);
						wizardPage.setMessage(status.getMessage(), WizardPage.WARNING);
					} else {
						wizardPage.setMessage(null);
						wizardPage.setErrorMessage(status.getMessage());
					}
					// True only for WARNING, so an error keeps the page from completing until the
					// name is changed.
					wizardPage.setPageComplete(status.getSeverity() == IStatus.WARNING);
				} else {
					wizardPage.setMessage(null);
					wizardPage.setErrorMessage(null);
					wizardPage.setPageComplete(true);
				}
			}
		});

        commentLabel = new Label(this, SWT.NONE);
        commentLabel.setText(WizardMessages.COMMENT_LABEL);
        commentLabel.setLayoutData(gridData1);

        // The comment has no listener or validation; its content is only read through
        // getCommentText.
        commentText = new Text(this, SWT.MULTI | SWT.BORDER);
        commentText.setToolTipText(""); //$NON-NLS-1$
        commentText.setLayoutData(gridData);
    }

    public Text getNameText() {
        return nameText;
    }

    public Text getCommentText() {
        return commentText;
    }
}
