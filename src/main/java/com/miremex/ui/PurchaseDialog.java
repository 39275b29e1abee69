/*
 * Modal dialog that shows a purchase message with Purchase, Later and Cancel buttons. Each button
 * stores its Result and closes the dialog, and callers read getResult after open returns. Result
 * starts as CANCEL, so closing with the title-bar close box also yields CANCEL.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PurchaseDialog extends Dialog {

    private Result result = Result.CANCEL;

    public PurchaseDialog(Shell parentShell) {
        super(parentShell);
        // Modal with only a title and close box, so the dialog cannot be resized.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
    }

    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        Label text = new Label(container, SWT.NONE);
        text.setText(UiMessages.PURCHASE_MESSAGE);
        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Purchase is created as the default button. Read the choice from getResult, since open's
        // return code does not tell Purchase apart from Later.
        Button purchase = createButton(parent, IDialogConstants.OK_ID,
                UiMessages.PURCHASE_BUTTON, true);
        purchase.addSelectionListener(new SelectionListener() {

            // in case of choosing the purchase button, set the Result to PURCHASE
            // and close the dialog
            public void widgetSelected(SelectionEvent e) {
                result = Result.PURCHASE;
                close();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        Button later = createButton(parent, IDialogConstants.CLOSE_ID, UiMessages.LATER_BUTTON,
                false);
        later.addSelectionListener(new SelectionListener() {

            // in case of choosing the Later button, set the Result to LATER
            // and close the dialog
            public void widgetSelected(SelectionEvent e) {
                result = Result.LATER;
                close();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        Button cancel = createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
        cancel.addSelectionListener(new SelectionListener() {

            // in case of choosing the Cancel button, set the Result to CANCEL
            // and close the dialog
            public void widgetSelected(SelectionEvent e) {
                result = Result.CANCEL;
                close();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(UiMessages.PURCHASE_DIALOG_TITLE);
    }

    public Result getResult() {
        return this.result;
    }

    public enum Result {
        /**
         * Holds the choice made in PurchaseDialog.
         */
        PURCHASE, LATER, CANCEL;
    }
}
