/*
 * Builds a two-column SWT form with a login field, a password field and a checkbox. Each text
 * field is created by the page with a validator that decides whether it is filled in. The getters
 * and setters read and write the widgets directly, so the form keeps no copy of its values and
 * works only while its widgets exist.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Sign-in form of the RTM export's {@link PreferencesPage}: the login, the password, and whether
 * to remember the password. The login and the password may not be empty.
 */
public class RegisterForm extends Composite {

    private final Text emailText;
    private final Text passwordText;
    private final Button rememberCheckbox;

    public RegisterForm(Composite parent, BasePage page) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));

        new Label(this, SWT.NONE).setText(UiMessages.EMAIL_LABEL);
        emailText = page.createValidatedText(this, SWT.BORDER | SWT.SINGLE, null, new TextValidator(UiMessages.EMAIL_INVALID) {
            @Override
            public boolean isValid() {
                // The login is trimmed before the check, so a login of only spaces, such as "  ",
                // has length 0 and is invalid.
                return emailText.getText().trim().length() > 0;
            }
        });
        emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(this, SWT.NONE).setText(UiMessages.PASSWORD_LABEL);
        passwordText = page.createValidatedText(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD, null, new TextValidator(UiMessages.PASSWORD_REQUIRED) {
            @Override
            public boolean isValid() {
                // The password is not trimmed, so a password of a single space counts as filled
                // in.
                return passwordText.getText().length() > 0;
            }
        });
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        rememberCheckbox = new Button(this, SWT.CHECK);
        rememberCheckbox.setText(Messages2.savePasswordCheckbox);
        // Spans both grid columns, so the checkbox sits alone on the last row.
        rememberCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    }

    public String getEmail() {
        return emailText.getText();
    }

    public void setEmail(String email) {
        // SWT's Text.setText rejects null, so callers pass an empty string to clear the field.
        emailText.setText(email);
    }

    public String getPassword() {
        return passwordText.getText();
    }

    public void setPassword(String password) {
        passwordText.setText(password);
    }

    public boolean isRemember() {
        return rememberCheckbox.getSelection();
    }

    public void setRemember(boolean remember) {
        rememberCheckbox.setSelection(remember);
    }
}
