/*
 * Creates a model with the New action's wizard, saves it, closes it and opens it again from its
 * file. A display timer polls every 100 ms: when the active shell is the wizard, it sets the
 * folder and presses Finish; when it is an error dialog, it records the dialog and closes it. The
 * test checks that the model's file lies in a folder named after the model, that saving writes it
 * without errors, and that reopening yields the same model id and its Main and Simulation
 * children. The recursive press helper fires Selection on each button with the given label.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.createnew.NewModelAction;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.actions.file.OpenResentModelAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * A new model made with the new-model wizard of the New action is saved to the file the wizard
 * gave it, in a folder of its name, and opens again from that file.
 */
@RunWith(InEquinox.class)
public class NewModelWizardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAll() {
        // Each test leaves no model open; the models are closed from a copy of the workspace's
        // model collection.
        CloseAction.closeModels(new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels()));
    }

    @Test
    public void aNewModelIsSavedAndOpensAgainFromItsFile() throws Throwable {
        // A one-element array lets the window callback hand the action created for the window to
        // the test body.
        final NewModelAction[] action = new NewModelAction[1];
        Workbenches.run(window -> action[0] = new NewModelAction(true, window), () -> {
            final Display display = Display.getDefault();
            final List<String> errors = new ArrayList<String>();
            // the user picks the folder and presses Finish; an error shown is closed
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    Shell shell = display.getActiveShell();
                    // Each tick handles whichever dialog is active; when no shell is active, it
                    // only schedules the next tick.
                    if (shell != null && shell.getData() instanceof WizardDialog) {
                        WizardDialog dialog = (WizardDialog) shell.getData();
                        ((ModelNamePage3) dialog.getCurrentPage()).setSecondaryName(folder.getRoot().getPath());
                        press(shell, IDialogConstants.FINISH_LABEL);
                    } else if (shell != null && UiMessages.ERROR_TITLE.equals(shell.getText())) {
                        errors.add(shell.getText());
                        shell.close();
                    }
                    if (!display.isDisposed()) {
                        // The timer schedules itself again while the display lives, so it also
                        // answers dialogs that open later during save.
                        display.timerExec(100, this);
                    }
                }
            });
            // the program runs with its product, whose bundle holds the intro that the wizard closes
            System.setProperty("eclipse.product", "com.xj.miremex.ui.product");
            action[0].run();
            assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
            Model model = MiremexWorkspace.getWorkspace().getModels().iterator().next();
            // The expected file is root/Name/Name.alp; a model named Traffic would land in
            // root/Traffic/Traffic.alp.
            File file = new File(new File(folder.getRoot(), model.getName()), model.getName() + ".alp");
            // Canonical paths are compared, so a root reached through a symbolic link still
            // matches.
            assertEquals(file.getCanonicalPath(), model.getFileName());

            SaveAction save = new SaveAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            save.selectionChanged(null, new StructuredSelection(model));
            save.run();
            // An error dialog closed by the timer would leave its title here, so an empty list
            // means none appeared.
            assertEquals(List.of(), errors);
            assertTrue(file.isFile());
            assertFalse(model.isDirty());

            CloseAction.closeModels(List.of(model));
            // Reopening goes through the recent-model action with the saved path, index 0.
            new OpenResentModelAction(file.getPath(), 0).run();
            assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
            Model reopened = MiremexWorkspace.getWorkspace().getModels().iterator().next();
            // The reopened model has the saved id, so it was read from the file rather than made
            // anew.
            assertEquals(model.getId(), reopened.getId());
            assertEquals(List.of("Main", "Simulation"), List.of(reopened.getChildren().get(0).getName(),
                    reopened.getChildren().get(1).getName()));
        });
    }

    /**
     * Searches the whole widget tree and fires Selection on every button whose text equals the
     * label, not only the first.
     */
    private static void press(Control control, String label) {
        if (control instanceof Button && label.equals(((Button) control).getText())) {
            control.notifyListeners(SWT.Selection, new Event());
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                press(child, label);
            }
        }
    }
}
