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

/**
 * Contact form with two radio options. The fields are enabled only while the email option is
 * selected.
 */
public class ContactInfoComposite extends Composite {
	
	private ConnectionSettingsPage owner;
	
	private Label emailLabel;
	private Text emailText;
	private Label nameLabel;
	private Text nameText;
	private Button nameCheckBox;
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
		// gd is created before the call but widthHint is set after it. Both must happen before
		// setLayoutData.
		emailText = owner.createValidatedText(this, SWT.BORDER | SWT.SINGLE,
				null,
				new TextValidator(UiMessages.invalidEmailMessage) {
					@Override
					public boolean isValid() {
						// The rule requires the email option to be selected. Choosing skip
						// therefore makes it fail.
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
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(UiMessages.nameLabel);
		nameLabel.setLayoutData(gd);

		gd = new GridData();
		nameText = owner.createValidatedText(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD,
				null, 
				new TextValidator(UiMessages.invalidNameMessage) {
					@Override
					public boolean isValid() {
						// Needs at least two characters after trimming.
						return
							useEmailRadio.getSelection() && nameText.getText().trim().length() > 1;
					}
				});
		gd.widthHint = 150;
		nameText.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalIndent = 40;
		gd.horizontalSpan = 2;
		nameCheckBox = new Button(this, SWT.CHECK);
		nameCheckBox.setText(UiMessages.includeNameOption);
		nameCheckBox.setLayoutData(gd);
		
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
		
		// Matches the enabled state to the initial radio selection.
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
	
	public void setName(String name) {
		nameText.setText(name);
	}
	
	public String getName() {
		return nameText.getText();
	}

	public void setNameChecked(boolean value) {
		nameCheckBox.setSelection(value);
	}

	public boolean isNameChecked() {
		return nameCheckBox.getSelection();
	}
	
	public boolean isSkipSelected() {
		return skipRadio.getSelection();
	}
	
	private void setFieldsEnabled(boolean enabled) {
		emailLabel.setEnabled(enabled);
		emailText.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		nameText.setEnabled(enabled);
		nameCheckBox.setEnabled(enabled);
	}
}
