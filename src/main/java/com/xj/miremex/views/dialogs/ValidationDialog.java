/*
 * Base dialog whose OK button follows validation results. The ValidationSupport reports a severity
 * through onValidated, and OK is enabled only below IStatus.ERROR: OK, INFO and WARNING allow it,
 * while ERROR and CANCEL disable it.
 */
package com.xj.miremex.views.dialogs;

import com.miremex.ui.ValidationSupport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends Dialog {

    private final ValidationSupport validationWidgetFactory = new ValidationSupport(true) {
        @Override
        protected void onValidated(int severity) {
            ValidationDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(severity < IStatus.ERROR);
        }
    };

    private String title;

    protected ValidationDialog(Shell parentShell, String title) {
        super(parentShell);
        this.title = title;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    public ValidationSupport getValidationWidgetFactory() {
        return validationWidgetFactory;
    }

    @Override
    public boolean close() {
        // The validation support is disposed before the dialog closes and its widgets go away.
        validationWidgetFactory.disposeAll();
        return super.close();
    }
}
