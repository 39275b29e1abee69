/*
 * Builds the account-registration fields on a three-column grid in which each label spans two
 * columns and its input takes the third, so each label and field form one row. The name, company,
 * email, password and confirm inputs come from the registration page's createValidatedText, each
 * paired with an anonymous TextValidator whose isValid reads the widget stored in this form's
 * field. The terms checkbox goes through createValidatedCheckbox the same way, while phone is a
 * plain Text with no validator. The getters return the raw, untrimmed widget text.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class ForioAccountForm extends Composite {

    private Label nameLabel;
    private Text nameText;
    private Label companyLabel;
    private Text companyText;
    private Text phoneText;
    private Label emailLabel;
    private Text emailText;
    private Label passwordLabel;
    private Text passwordText;
    private Label confirmLabel;
    private Text confirmText;
    private Button termsCheckbox;

    /**
     * The registration page that creates the validated widgets; the constructor sets it before
     * createFields runs, which needs it.
     */
    private ForioRegistrationPage accountPage;

    /** Creates a new <code>ForioAccountForm</code>.
     *  @param parent  the parent composite.
     */
    public ForioAccountForm(Composite parent, ForioRegistrationPage accountPage) {
        super(parent, SWT.NONE);
        this.accountPage = accountPage;
        // The layout is set first so the grid already exists when createFields attaches GridData
        // to each child.
        createLayout();
        createFields();
    }

    private void createLayout() {
        // Three columns with zero horizontal spacing: labels span two and inputs one, and the
        // 10-pixel horizontalIndent on each input provides the gap instead.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 15;
        layout.horizontalSpacing = 0;
        setLayout(layout);
    }

    private void createFields() {

        GridData nameLabelLayoutData = new GridData();
        nameLabelLayoutData.horizontalSpan = 2;
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setText(UiMessages.NAME_LABEL);
        nameLabel.setLayoutData(nameLabelLayoutData);

        GridData nameLayoutData = new GridData();
        // The validator reads nameText, which is assigned only once createValidatedText returns,
        // so isValid must not run before then. It needs at least two characters after trimming:
        // "A" or " A " fails, and "Al" passes.
        nameText = accountPage.createValidatedText(this, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiMessages.NAME_REQUIRED) {
            @Override
            public boolean isValid(){
                if (nameText.getText().trim().length() > 1)
                {
                    return true;
                }
                return false;
            }
        });
        // Every input uses the same 150-pixel width hint and 10-pixel indent, which keeps the
        // third column aligned.
        nameLayoutData.widthHint = 150;
        nameLayoutData.horizontalIndent = 10;
        nameText.setLayoutData(nameLayoutData);

        GridData companyLabelLayoutData = new GridData();
        companyLabelLayoutData.horizontalSpan = 2;
        companyLabel = new Label(this, SWT.NONE);
        companyLabel.setText(UiMessages.COMPANY_LABEL);
        companyLabel.setLayoutData(companyLabelLayoutData);

        GridData companyLayoutData = new GridData();
        // Uses the same rule as the name field: at least two characters after trimming.
        companyText = accountPage.createValidatedText(this, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiMessages.COMPANY_REQUIRED) {
            @Override
            public boolean isValid(){
                if (companyText.getText().trim().length() > 1)
                {
                    return true;
                }
                return false;
            }
        });
        companyLayoutData.widthHint = 150;
        companyLayoutData.horizontalIndent = 10;
        companyText.setLayoutData(companyLayoutData);

        GridData phoneLabelLayoutData = new GridData();
        phoneLabelLayoutData.horizontalSpan = 2;
        Label phoneLabel = new Label(this, SWT.NONE);
        phoneLabel.setText(UiMessages.PHONE_LABEL);
        phoneLabel.setLayoutData(phoneLabelLayoutData);

        GridData phoneLayoutData = new GridData();
        // Phone has no validator, so it never blocks the page and may be left empty.
        phoneText = new Text(this, SWT.SINGLE | SWT.BORDER);
        phoneLayoutData.widthHint = 150;
        phoneLayoutData.horizontalIndent = 10;
        phoneText.setLayoutData(phoneLayoutData);

        GridData emailLabelLayoutData = new GridData();
        emailLabelLayoutData.horizontalSpan = 2;
        emailLabel = new Label(this, SWT.NONE);
        emailLabel.setText(UiMessages.EMAIL_LABEL);
        emailLabel.setLayoutData(emailLabelLayoutData);

        GridData emailLayoutData = new GridData();
        emailText = accountPage.createValidatedText(this, SWT.SINGLE | SWT.BORDER, null, new TextValidator(UiMessages.EMAIL_INVALID) {
            @Override
            public boolean isValid(){
                // The value is not trimmed, so a leading or trailing space makes the pattern fail.
                String value = emailText.getText();
                if (	value.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}") &&
                        !"support@vendor.example".equals(value))
                {
                    return true;
                }
                return false;
            }
        });
        emailLayoutData.widthHint = 150;
        emailLayoutData.horizontalIndent = 10;
        emailText.setLayoutData(emailLayoutData);

        GridData passwordLabelLayoutData = new GridData();
        passwordLabelLayoutData.horizontalSpan = 2;
        passwordLabel = new Label(this, SWT.NONE);
        passwordLabel.setText(UiMessages.PASSWORD_LABEL);
        passwordLabel.setLayoutData(passwordLabelLayoutData);

        GridData passwordLayoutData = new GridData();
        // SWT.PASSWORD masks the input; validity uses the same two-character trimmed rule.
        passwordText = accountPage.createValidatedText(this, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD, null, new TextValidator(UiMessages.PASSWORD_REQUIRED) {
            @Override
            public boolean isValid(){
                if (passwordText.getText().trim().length() > 1)
                {
                    return true;
                }
                return false;
            }
        });
        passwordLayoutData.widthHint = 150;
        passwordLayoutData.horizontalIndent = 10;
        passwordText.setLayoutData(passwordLayoutData);

        GridData confirmLabelLayoutData = new GridData();
        confirmLabelLayoutData.horizontalSpan = 2;
        confirmLabel = new Label(this, SWT.NONE);
        confirmLabel.setText(UiMessages.CONFIRM_LABEL);
        confirmLabel.setLayoutData(confirmLabelLayoutData);

        GridData confirmLayoutData = new GridData();
        confirmText = accountPage.createValidatedText(this, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD, null, new TextValidator(UiMessages.PASSWORDS_MATCH) {
            @Override
            public boolean isValid(){
                String password = passwordText.getText();
                String confirm = confirmText.getText();
                // Length is checked on the trimmed confirm text, but equality compares the raw
                // strings, so "secret" and "secret " do not match.
                if (confirm.trim().length() > 1 && password.equals(confirm))
                {
                    return true;
                }
                return false;
            }
        });
        confirmLayoutData.widthHint = 150;
        confirmLayoutData.horizontalIndent = 10;
        confirmText.setLayoutData(confirmLayoutData);

        GridData termsLayoutData = new GridData();
        // The checkbox fills one column and the link below spans two, so both share the last row.
        termsCheckbox = accountPage.createValidatedCheckbox(this, SWT.CHECK, new TextValidator(UiMessages.TERMS_REQUIRED) {
            @Override
            public boolean isValid() {
                if (termsCheckbox.getSelection()) {
                    return true;
                }
                return false;
            }
        });
        termsCheckbox.setText(UiMessages.TERMS_CHECKBOX_TEXT);
        termsCheckbox.setLayoutData(termsLayoutData);

        GridData linkLayoutData = new GridData();
        linkLayoutData.horizontalSpan = 2;
        Link link = new Link(this, SWT.NONE);
        // Wrapping the whole text in an anchor makes all of it clickable; selecting it opens the
        // fixed terms address in the external browser through SwtUiHelper.
        link.setText("<a>" + UiMessages.TERMS_LINK_TEXT + "</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SwtUiHelper.openInBrowser("http://forio.com/simulate/hosting/terms/");
            }
        });
        link.setLayoutData(linkLayoutData);
    }

    /**
     * Returns the text as typed, untrimmed, even though validation trimmed it.
     */
    public String getEmail() {
        return emailText.getText();
    }

    public String getPassword() {
        return passwordText.getText();
    }

    public String getName() {
        return nameText.getText();
    }

    public String getCompany() {
        return companyText.getText();
    }

    public String getPhone() {
        return phoneText.getText();
    }
}
