/*
 * Checks that ConnectionSettingsPage fills its contact panel from the instance preferences of node
 * com.xj.miremex.ui, and that each edit in the panel updates the page's error message and
 * completeness. The test writes the preferences before it creates the control, and tearDown clears
 * the node, so the values do not carry over to other tests.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
 * The contact page of the hosting export: it shows what the wizard saved and checks the fields.
 */
@RunWith(InEquinox.class)
public class ConnectionSettingsPageTest {

    private final Shell shell = new Shell(Display.getDefault());
    /**
     * The node the page reads. tearDown clears it after each test.
     */
    private final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");

    @After
    public void tearDown() throws Exception {
        shell.dispose();
        preferences.clear();
    }

    @Test
    public void savedContactIsShownAndEachFieldRuleBlocksThePage() {
        // The value stored under SERVER_URL is what the page shows as the email.
        preferences.put(PreferenceKeys.SERVER_URL, "me@example.org");
        // The boolean stored under USE_PROXY is what the page reports as remembering the password.
        preferences.putBoolean(PreferenceKeys.USE_PROXY, true);
        // The password is stored encrypted with DesStringCipher; the page shows it decrypted, so
        // getPassword returns Ann.
        preferences.put(PreferenceKeys.PASSWORD, new DesStringCipher().encrypt("Ann"));
        ConnectionSettingsPage page = new ConnectionSettingsPage();
        page.createControl(shell);

        assertEquals("me@example.org", page.getEmail());
        assertEquals("Ann", page.getPassword());
        assertTrue(page.isRememberPassword());
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());

        ContactInfoComposite panel = (ContactInfoComposite) page.getControl();
        // Editing the panel updates the page at once, with no event sent.
        panel.setEmail("support@vendor.example");
        assertEquals(UiMessages.invalidEmailMessage, page.getErrorMessage());
        assertFalse(page.isPageComplete());

        panel.setEmail("you@example.org");
        // A one-character password gives invalidNameMessage; two characters, as in Al, complete
        // the page again.
        panel.setPassword("A");
        assertEquals(UiMessages.invalidNameMessage, page.getErrorMessage());
        panel.setPassword("Al");
        assertTrue(page.isPageComplete());
    }
}
