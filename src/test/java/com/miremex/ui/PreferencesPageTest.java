/*
 * Stores a login, a remember flag and a DES-encrypted password in the instance preferences, then
 * builds the page on a plain shell. It checks that the saved values come back through the page's
 * getters, then empties the password field and expects validation to fail with the
 * required-password message. The node is cleared after each test so the stored sign-in does not
 * carry into others.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The sign-in page of the RTM export: it shows what the wizard saved, and needs a password.
 */
@RunWith(InEquinox.class)
public class PreferencesPageTest {

    private final Shell shell = new Shell(Display.getDefault());
    private final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");

    @After
    public void tearDown() throws Exception {
        shell.dispose();
        preferences.clear();
    }

    @Test
    public void savedSignInIsShownAndAnEmptyPasswordBlocksThePage() {
        preferences.put(PreferenceKeys.RTM_LOGIN, "me@example.org");
        preferences.putBoolean(PreferenceKeys.RTM_REMEMBER_PASSWORD, true);
        // The password is stored encrypted, so the page must decrypt it to give back secret.
        preferences.put(PreferenceKeys.RTM_PASSWORD, new DesStringCipher().encrypt("secret"));
        PreferencesPage page = new PreferencesPage(null);
        page.createControl(shell);

        // Here getSelectedPath gives the login and getSelectedName the password.
        assertEquals("me@example.org", page.getSelectedPath());
        assertEquals("secret", page.getSelectedName());
        assertTrue(page.isOptionChecked());
        assertTrue(page.validatePage());

        ((RegisterForm) page.getControl()).setPassword("");
        assertFalse(page.validatePage());
        assertEquals(UiMessages.PASSWORD_REQUIRED, page.getErrorMessage());
    }
}
