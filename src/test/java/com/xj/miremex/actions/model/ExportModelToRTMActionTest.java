package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.DialogWizardPage;
import com.miremex.ui.ExportWizardDialog;
import com.miremex.ui.PreferencesPage;
import com.miremex.ui.RegisterForm;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The export wizard to RTM, opened from its action: on a model that does not build, it goes on to
 * its last page, where Cancel still closes it; on the model mended, it goes on to the sign-in,
 * which stops at the packed address of the site.
 */
@RunWith(InEquinox.class)
public class ExportModelToRTMActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Button cancel(Control control) {
        if (control instanceof Button && IDialogConstants.CANCEL_LABEL.equals(((Button) control).getText())) {
            return (Button) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            if (cancel(child) != null) {
                return cancel(child);
            }
        }
        return null;
    }

    /**
     * Runs the export, pressing Next while it leads on and signing in on the sign-in page; where it
     * stops, gives the page, its error and whether Cancel is enabled, and cancels.
     */
    private static Object[] export(ExportModelToRTMAction action) {
        final Display display = Display.getCurrent();
        final Object[] stop = new Object[3];
        display.timerExec(100, new Runnable() {
            private boolean signedIn;

            @Override
            public void run() {
                Shell shell = display.getActiveShell();
                if (shell != null && shell.getData() instanceof MessageDialog) {
                    // the model, changed, is saved first, as asked
                    shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
                if (shell == null || shell.isDisposed() || !(shell.getData() instanceof ExportWizardDialog)
                        || !shell.getDefaultButton().isEnabled()) {
                    display.timerExec(100, this);
                    return;
                }
                Button button = shell.getDefaultButton();
                IWizardPage page = ((ExportWizardDialog) shell.getData()).getCurrentPage();
                boolean signIn = page instanceof PreferencesPage;
                if (signIn && !signedIn) {
                    // the page of the sign-in: a user's address and password
                    ((RegisterForm) page.getControl()).setEmail("me@example.org"); //$NON-NLS-1$
                    ((RegisterForm) page.getControl()).setPassword("secret"); //$NON-NLS-1$
                    signedIn = true;
                }
                if (IDialogConstants.NEXT_LABEL.equals(button.getText()) && !(signIn && page.getErrorMessage() != null)) {
                    button.notifyListeners(SWT.Selection, new Event());
                    display.timerExec(100, this);
                    return;
                }
                stop[0] = page;
                stop[1] = page.getErrorMessage();
                Button cancel = cancel(shell);
                stop[2] = cancel.isEnabled();
                cancel.notifyListeners(SWT.Selection, new Event());
            }
        });
        action.run();
        return stop;
    }

    @Test
    public void theLastPageCanBeCancelledAndTheSignInStopsAtThePackedAddress() throws Throwable {
        File file = new File(folder.getRoot(), "Growth.alp"); //$NON-NLS-1$
        try (InputStream sample = getClass().getResourceAsStream("/examples/SD/Growth/Growth.alp")) { //$NON-NLS-1$
            Files.copy(sample, file.toPath());
        }
        OpenProjectsJob open = new OpenProjectsJob(new String[] {file.getPath()}, false, false);
        open.schedule();
        open.join();
        final Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final Function function = (Function) growth.getActiveObjectClasses().get(0).getChildren().get(2);
        final String body = function.getBody();
        // a model that does not build: its export ends on the last page
        function.setBody("undefinedName++;"); //$NON-NLS-1$
        final ExportModelToRTMAction[] action = new ExportModelToRTMAction[1];
        Workbenches.run(window -> {
            action[0] = new ExportModelToRTMAction(window);
            window.getSelectionService().addSelectionListener(action[0]);
        }, () -> {
            Workbenches.giveStatusLine(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            ElementsView.show(growth);
            assertTrue(action[0].isEnabled());
            Object[] stop = export(action[0]);
            assertTrue(stop[0] instanceof DialogWizardPage);
            assertEquals(true, stop[2]);

            function.setBody(body);
            stop = export(action[0]);
            assertTrue(stop[0] instanceof PreferencesPage);
            assertTrue(String.valueOf(stop[1]), String.valueOf(stop[1]).contains("'packed'")); //$NON-NLS-1$
        });
    }
}
