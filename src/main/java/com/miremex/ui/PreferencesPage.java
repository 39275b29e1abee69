package com.miremex.ui;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class PreferencesPage extends BasePage {
	private RegisterForm panel;

	public PreferencesPage(ImageDescriptor imageDescriptor) {
		super("");
		setImageDescriptor(imageDescriptor);
	}

	public void createControl(Composite parent) {
		panel = new RegisterForm(parent, this);
		loadPreferences();
		setControl(panel);
		setTitle(UiMessages.PREFERENCES_TITLE);
		setDescription(UiMessages.PREFERENCES_DESCRIPTION);
	}
	
	private void loadPreferences(){
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");
		String emailText = prefs.get(PreferenceKeys.RTM_LOGIN, "");
		panel.setEmail(emailText);
		boolean isChecked = prefs.getBoolean(PreferenceKeys.RTM_REMEMBER_PASSWORD, false);
		panel.setRemember(isChecked);
		if (isChecked) {
			String value = prefs.get(PreferenceKeys.RTM_PASSWORD, "");
			if (!"".equals(value)) {
				String password = new DesStringCipher().decrypt(value);
				if (password != null) {
					panel.setPassword(password);
				}
			}
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	public String getSelectedPath() {
		return panel.getEmail();
	}

	public String getSelectedName() {
		return panel.getPassword();
	}

	public boolean isOptionChecked() {
		return panel.isRemember();
	}

	/**
	 * Shows the state of the fields afresh when the page is entered: the message of the first
	 * field rule that fails, or none (which also clears the error of an earlier sign-in).
	 */
	public void initPage() {
		validatePage();
	}
}
