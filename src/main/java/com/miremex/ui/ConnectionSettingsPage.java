package com.miremex.ui;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Composite;

public class ConnectionSettingsPage extends BasePage {
	private ContactInfoComposite panel;

	protected ConnectionSettingsPage() {
        super(""); //$NON-NLS-1$
    }

	@Override
	public void createControl(Composite parent) {
		panel = new ContactInfoComposite(parent, this);
		loadPreferences();
		setControl(panel);

		setTitle(UiMessages.CONNECTION_TITLE);
		setDescription(UiMessages.CONNECTION_DESCRIPTION);
	}

	private void loadPreferences() {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
		String email = node.get(PreferenceKeys.SERVER_URL, ""); //$NON-NLS-1$
		panel.setEmail(email);

		boolean rememberPassword = node.getBoolean(PreferenceKeys.USE_PROXY, false);
		panel.setRememberPassword(rememberPassword);

		if (rememberPassword) {
			// the stored value is encrypted and has to be decrypted
			String encryptedPassword = node.get(PreferenceKeys.PASSWORD, ""); //$NON-NLS-1$
			if (!("".equals(encryptedPassword))) { //$NON-NLS-1$
				String password = new DesStringCipher().decrypt(encryptedPassword);
				if (password != null)
					panel.setPassword(password);
			}
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	public String getEmail() {
		return panel.getEmail();
	}

	public String getPassword() {
		return panel.getPassword();
	}

	public boolean isRememberPassword() {
		return panel.isRememberPassword();
	}
	
	public boolean isSkipSelected() {
		return panel.isSkipSelected();
	}

	/**
	 * Shows the state of the fields afresh when the page is entered: the message of the first
	 * field rule that fails, or none (which also clears the error of an earlier login).
	 */
	public void refresh() {
		validatePage();
	}

}
