/*
 * Opens a ValidationDialog without blocking, with one text field whose check gives an error when
 * the field is empty, a warning when its text starts with "-" and OK otherwise, and checks that
 * the OK button is disabled only while the error stands.
 */
package com.xj.miremex.views.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.ValidationSupport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The dialog with checked fields that the code wizard builds on: OK is refused only for errors.
 */
public class ValidationDialogTest {

    @Test
    public void okIsRefusedWhileAFieldHasAnErrorButNotForAWarning() {
        Shell shell = new Shell(Display.getDefault());
        // One-element arrays hold the widgets, because the anonymous subclass and the check lambda
        // need effectively final variables that are filled in later, during open().
        final Text[] field = new Text[1];
        final Button[] ok = new Button[1];
        ValidationDialog dialog = new ValidationDialog(shell, "Distribution") {
            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                // The check reads the field's current text each time it runs, so it follows every
                // edit.
                field[0] = getValidationWidgetFactory().createText(area, SWT.BORDER, "", () -> {
                    String text = field[0].getText();
                    if (text.isEmpty()) {
                        return new Status(IStatus.ERROR, "test", "A value is needed");
                    }
                    return text.startsWith("-") ? new Status(IStatus.WARNING, "test", "Negative") : Status.OK_STATUS;
                });
                return area;
            }

            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                // The OK button exists only after the superclass has made the bar's buttons.
                ok[0] = getButton(IDialogConstants.OK_ID);
            }
        };
        // Without blocking, open() returns at once instead of running the event loop until the
        // dialog closes.
        dialog.setBlockOnOpen(false);
        dialog.open();
        ValidationSupport support = dialog.getValidationWidgetFactory();

        // The empty field starts with an error; the test expects validate() to return true here
        // while OK stays disabled.
        assertTrue(support.validate());
        assertFalse(ok[0].isEnabled());
        // "-1" leaves only a warning, for which OK is enabled and validate() is expected to return
        // false.
        field[0].setText("-1");
        assertFalse(support.validate());
        assertTrue(ok[0].isEnabled());

        // Closing disposes the dialog's widgets, the field among them; the parent shell has to be
        // disposed separately.
        dialog.close();
        assertTrue(field[0].isDisposed());
        shell.dispose();
    }
}
