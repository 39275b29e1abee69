/*
 * Builds a two-column contact form. One radio option enables an email field, a masked second field
 * and a checkbox, and the other radio option disables them. Both text fields come from the owning
 * page's createValidatedText. Each has a validator that passes only while the email option is
 * selected and its own content check succeeds. The accessors read and write the widgets directly.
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
import org.eclipse.swt.widgets.Text;

public class ContactInfoComposite extends Composite {
	
	private ConnectionSettingsPage owner;
	
	private Label emailLabel;
	private Text emailText;
	private Label passwordLabel;
	private Text passwordText;
	private Button rememberPasswordCheckBox;
	private Button useEmailRadio;
	private Button skipRadio;
	
	public ContactInfoComposite(Composite parent, ConnectionSettingsPage owner) {
		super(parent, SWT.NONE);
		this.owner = owner;
		initLayout();
		createWidgets();
	}

	private void initLayout() {
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 15;
		gl.horizontalSpacing = 10;
		setLayout(gl);
	}
	
	private void createWidgets() {
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		useEmailRadio = new Button(this, SWT.RADIO);
		useEmailRadio.setText(UiMessages.useEmailOption);
		useEmailRadio.setLayoutData(gd);
		useEmailRadio.setSelection(true);
		useEmailRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setFieldsEnabled(true);
			}
		});

		gd = new GridData();
		gd.horizontalIndent = 40;
		emailLabel = new Label(this, SWT.NONE);
		emailLabel.setText(UiMessages.emailLabel);
		emailLabel.setLayoutData(gd);

		gd = new GridData();
		emailText = owner.createValidatedText(this, SWT.BORDER | SWT.SINGLE,
				null,
				new TextValidator(UiMessages.invalidEmailMessage) {
					@Override
					public boolean isValid() {
						// Returns true only when the email option is selected and isValidEmail
						// accepts the text, so it fails whenever the skip option is chosen.
						return
							useEmailRadio.getSelection()
							&&
							isValidEmail();
					}
				});
		gd.widthHint = 150;
		emailText.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalIndent = 40;
		passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setText(UiMessages.nameLabel);
		passwordLabel.setLayoutData(gd);

		gd = new GridData();
		passwordText = owner.createValidatedText(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD,
				null, 
				new TextValidator(UiMessages.invalidNameMessage) {
					@Override
					public boolean isValid() {
						return
							useEmailRadio.getSelection() && passwordText.getText().trim().length() > 1;
					}
				});
		gd.widthHint = 150;
		passwordText.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalIndent = 40;
		gd.horizontalSpan = 2;
		rememberPasswordCheckBox = new Button(this, SWT.CHECK);
		rememberPasswordCheckBox.setText(UiMessages.includeNameOption);
		rememberPasswordCheckBox.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalSpan = 2;
		skipRadio = new Button(this, SWT.RADIO);
		skipRadio.setText(UiMessages.skipOption);
		skipRadio.setLayoutData(gd);
		skipRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setFieldsEnabled(false);
			}
		});
		
		// Runs last because it touches all five dependent widgets, which only exist at this point.
		// Because the email option starts selected, it enables them.
		setFieldsEnabled(useEmailRadio.getSelection());
	}
	
	private boolean isValidEmail() {
		String email = emailText.getText();
		return email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}") && !"support@vendor.example".equals(email);
	}
	
	public void setEmail(String email) {
		emailText.setText(email);
	}
	
	public String getEmail() {
		return emailText.getText();
	}
	
	public void setPassword(String name) {
		passwordText.setText(name);
	}
	
	public String getPassword() {
		return passwordText.getText();
	}

	public void setRememberPassword(boolean value) {
		rememberPasswordCheckBox.setSelection(value);
	}

	public boolean isRememberPassword() {
		return rememberPasswordCheckBox.getSelection();
	}
	
	public boolean isSkipSelected() {
		return skipRadio.getSelection();
	}
	
	/**
	 * Only the dependent widgets change, so both radio buttons stay usable for switching back.
	 */
	private void setFieldsEnabled(boolean enabled) {
		emailLabel.setEnabled(enabled);
		emailText.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordText.setEnabled(enabled);
		rememberPasswordCheckBox.setEnabled(enabled);
	}
}
