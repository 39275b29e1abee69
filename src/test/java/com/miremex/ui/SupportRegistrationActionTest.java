/*
 * Saves a full set of user details in the preferences plugin, then, inside a workbench window,
 * runs the support registration action and drives the wizard dialog it opens. The checks are
 * queued with asyncExec before run, and the queued runnable polls until the active shell holds an
 * ExportWizardDialog. It then steps from the licence page to the user form, checks that the
 * country combo names the saved code, and expects the next Next to throw. Any failure is kept in
 * an array and rethrown after run, and the shell is closed in every case.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The licence wizard, opened from the Help menu's support registration as the action bar makes
 * it: its first page offers the evaluation, whose form lists the countries with their codes, filled
 * from the user's saved details; sending the form stops at the product type, which no licence set.
 */
@RunWith(InEquinox.class)
public class SupportRegistrationActionTest {

    /** Presses the dialog's default button, which is Next. */
    private static void next(Shell shell) {
        // The label is checked first, so the test fails plainly if the default button is not Next.
        Button next = shell.getDefaultButton();
        assertEquals(IDialogConstants.NEXT_LABEL, next.getText());
        // A Selection event runs the button's listeners as a click would.
        next.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void theWizardShowsItsPagesAndTheEvaluationRequestStopsAtTheProductType() throws Throwable {
        Preferences user = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        String[][] details = { { "FirstName", "Ada" }, { "LastName", "Lovelace" }, { "CompanyName", "Engines" },
                { "Email", "ada@example.org" }, { "Phone", "+44 20 1234" }, { "Industry", "Computing" },
                { "HowHear", "A friend" }, { "CountryCode", "de" } };
        for (String[] detail : details) {
            // Each detail goes under MireMex.User plus its name, e.g. MireMex.UserCountryCode
            // holds de.
            user.setValue("MireMex.User" + detail[0], detail[1]); //$NON-NLS-1$
        }
        // A one-slot array lets the first lambda, which gets the window, hand the action to the
        // second.
        final SupportRegistrationAction[] action = new SupportRegistrationAction[1];
        Workbenches.run(window -> action[0] = new SupportRegistrationAction(window,
                new SupportServicesAction(window)), () -> {
            final Display display = Display.getCurrent();
            final Throwable[] failure = new Throwable[1];
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    Shell shell = display.getActiveShell();
                    if (shell == null || !(shell.getData() instanceof ExportWizardDialog)) {
                        // No wizard shell yet: the runnable reschedules itself in 100 ms instead
                        // of blocking the UI thread.
                        display.timerExec(100, this);
                        return;
                    }
                    ExportWizardDialog dialog = (ExportWizardDialog) shell.getData();
                    try {
                        assertTrue(dialog.getCurrentPage() instanceof LicensePage);
                        next(shell);
                        IWizardPage form = dialog.getCurrentPage();
                        assertTrue(form instanceof UserInfoPage);
                        Combo countries = Controls.find(form.getControl(), Combo.class);
                        // The saved code de is shown as the country's name, Germany.
                        assertEquals("Germany", countries.getText()); //$NON-NLS-1$
                        try {
                            // Next on the form sends it; with no product type set, an
                            // IllegalStateException with this message comes out of the button's
                            // listener.
                            next(shell);
                            fail();
                        } catch (IllegalStateException e) {
                            assertEquals("Unknown product type", e.getMessage()); //$NON-NLS-1$
                        }
                        // After the failed send the dialog stays on the form.
                        assertSame(form, dialog.getCurrentPage());
                    } catch (Throwable t) {
                        failure[0] = t;
                    } finally {
                        // Closed on success and failure alike, so the dialog ends and run can
                        // return.
                        shell.close();
                    }
                }
            });
            // The queued checks run while the dialog is open; a failure they caught is rethrown
            // here so JUnit sees it.
            action[0].run();
            if (failure[0] != null) {
                throw failure[0];
            }
        });
    }
}
