package com.xj.miremex.views.dialogs;

import com.miremex.ui.ValidationSupport;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends Dialog {

    private final ValidationSupport validationWidgetFactory = new ValidationSupport(true) {
        @Override
        protected void onValidated(int severity) {
            // Button 0 is the OK button (IDialogConstants.OK_ID). It stays enabled only while the
            // reported severity is below 4.
            ValidationDialog.this.getButton(0).setEnabled(severity < 4);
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
        // Validation widgets are disposed before the dialog itself closes.
        validationWidgetFactory.disposeAll();
        return super.close();
    }
}
