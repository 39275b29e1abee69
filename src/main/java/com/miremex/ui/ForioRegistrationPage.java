package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the hosting export wizard on which a new account of the hosting service is filled in
 * (a {@link ForioAccountForm}); the wizard registers it when leaving the page.
 */
public class ForioRegistrationPage extends BasePage {

	private ForioAccountForm form;
	/**
	 * The checked fields of the form, as the form made them through this page; cleared by
	 * resetFields.
	 */
	private final List<Text> fields = new ArrayList<Text>();
	private final List<Button> checkboxes = new ArrayList<Button>();

	public ForioRegistrationPage() {
		super(""); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		form = new ForioAccountForm(parent, this);
		setControl(form);
		setTitle(UiMessages.FORIO_REGISTRATION_TITLE);
		setDescription(UiMessages.FORIO_REGISTRATION_DESCRIPTION);
	}

	@Override
	public Text createValidatedText(Composite parent, int style, String text, TextValidator validator) {
		Text field = super.createValidatedText(parent, style, text, validator);
		fields.add(field);
		return field;
	}

	@Override
	public Button createValidatedCheckbox(Composite parent, int style, TextValidator validator) {
		Button checkbox = super.createValidatedCheckbox(parent, style, validator);
		checkboxes.add(checkbox);
		return checkbox;
	}

	/**
	 * Next always asks the wizard, which registers when the fields are right.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * Empties the checked fields and unticks the check boxes for a new registration; no error is
	 * shown until the user changes a field.
	 */
	public void resetFields() {
		if (form == null) {
			return;
		}
		for (Text field : fields) {
			field.setText(""); //$NON-NLS-1$
		}
		for (Button checkbox : checkboxes) {
			checkbox.setSelection(false);
		}
		setErrorMessage(null);
	}

	/**
	 * The name of the new user.
	 */
	public String getUsername() {
		return form.getName();
	}

	public String getEmail() {
		return form.getEmail();
	}

	public String getPassword() {
		return form.getPassword();
	}

	public String getCompany() {
		return form.getCompany();
	}

	/**
	 * The form does not ask for it: the country of the system's locale, in English.
	 */
	public String getCountry() {
		return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
	}
}
