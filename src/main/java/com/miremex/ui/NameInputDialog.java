/*
 * Modal dialog that asks for a password in a masked field, with a check box controlling whether it
 * is saved. The text is stored in a static field on OK and set to null on Cancel, so getResult
 * reports the last dialog's outcome across all instances.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class NameInputDialog extends Dialog {
    private static String result;

    private Text textField;
    private Button checkButton;

    ModifyListener textListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            // OK is enabled only while the field is non-empty.
            getButton(IDialogConstants.OK_ID).setEnabled(!textField.getText().equals("")); //$NON-NLS-1$
        }
    };
    SelectionAdapter checkListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            // The save-password setting changes as soon as the box is toggled, whether the dialog
            // then ends with OK or Cancel.
            RepositoryHistoryStore.setAutosavePassword(((Button) e.widget).getSelection());
        }
    };

    public NameInputDialog(Shell shell) {
        super(shell);
        // open() waits until the dialog closes, so getResult can be read right after it returns.
        setBlockOnOpen(true);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages2.inputDialogTitle);
    }

    protected void initializeBounds() {
        String text = textField.getText();
        // The OK button does not exist yet when createDialogArea runs, so its starting state is
        // set here, after the button bar is built.
        getButton(IDialogConstants.OK_ID).setEnabled(!text.equals("")); //$NON-NLS-1$
        super.initializeBounds();
    }

    protected Control createDialogArea(Composite parent) {
        Composite control = (Composite) super.createDialogArea(parent);
        textField = new Text(control, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
        textField.setText(""); //$NON-NLS-1$
        textField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        textField.addModifyListener(textListener);
        checkButton = new Button(control, SWT.CHECK);
        checkButton.setText(Messages2.savePasswordCheckbox);
        checkButton.addSelectionListener(checkListener);
        return control;
    }

    @Override
    protected void okPressed() {
        result = textField.getText();
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        result = null;
        super.cancelPressed();
    }

    public static String getResult() {
        return result;
    }
}
