/*
 * Runs the new library action on a model that already holds the library Shapes. Inside the wizard,
 * a handler checks the proposed name and that a taken name and a non-identifier name both leave
 * the page incomplete. It then types a valid name and description and presses Finish. The licence
 * refusal is set up before the action runs, because the model tree it opens afterwards throws at
 * its licence check. After run, the test checks the library appended to the model.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.createnew.NewLibraryAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new library action's wizard: the name it proposes, the names it refuses, and the library it
 * adds to the model selected. The model tree, which the action then opens to select the library,
 * stops at its licence check.
 */
@RunWith(InEquinox.class)
public class NewLibraryWizardTest {

    @Test
    public void libraryIsMadeWithAValidNameNotTakenInTheModel() throws Throwable {
        Model model = new Model();
        model.setName("Traffic");
        Library shapes = new Library();
        shapes.setName("Shapes");
        model.addModelElement(shapes);
        MiremexWorkspace.getWorkspace().addModelElement(model);
        Workbenches.run(() -> {
            NewLibraryAction action = new NewLibraryAction();
            Workbenches.select(action, model);
            // With the model selected, the action is enabled; the wizard opens only from that
            // state.
            assertTrue(action.isEnabled());
            Dialogs wizard = Dialogs.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
                WizardDialog dialog = (WizardDialog) shell.getData();
                ModelWizardPage page = (ModelWizardPage) dialog.getCurrentPage();
                ModelElementNameComposite form = (ModelElementNameComposite) page.getControl();
                // MyLibrary1 is proposed, a numbered name that does not clash with Shapes.
                assertEquals("MyLibrary1", form.getNameText().getText());
                assertTrue(page.isPageComplete());

                form.getNameText().setText("Shapes");
                assertFalse(page.isPageComplete());
                // A duplicate reports its own message; the assertion checks only the message's
                // ending.
                assertTrue(page.getErrorMessage().endsWith(ValidationMessages.duplicateName));
                // "2d shapes" starts with a digit and contains a space, so it is not a valid name
                // even though it is free.
                form.getNameText().setText("2d shapes");
                assertFalse(page.isPageComplete());

                form.getNameText().setText("Roads");
                form.getDescriptionText().setText("Road blocks");
                // A valid, free name clears the error message entirely rather than leaving a
                // warning.
                assertNull(page.getErrorMessage());
                Dialogs.press(shell, IDialogConstants.FINISH_LABEL);
            });
            // The licence refusal is prepared before run, as is the wizard handler, since both
            // dialogs appear during that one call.
            Dialogs licence = Dialogs.refuseLicence();
            try {
                action.run();
            } catch (ClassCastException stop) {
                // the model tree, opened to select the library, stops at its licence check
            }
            // Both answers are finished only after run has returned or stopped at the licence
            // check.
            wizard.done();
            licence.done();
            // Shapes stays first, and the new library is appended at index 1.
            assertEquals(2, model.getLibraries().size());
            Library roads = model.getLibraries().get(1);
            assertEquals("Roads", roads.getName());
            assertEquals("Road blocks", roads.getDescription());
            // A library made by the wizard gets a nonzero id.
            assertNotEquals(0, roads.getId());
        });
    }
}
