package com.xj.miremex.actions.createnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new agent type action asks the licence for the model's limits before its wizard opens: the
 * licence dialog shows and, refused, the action stops there; no wizard opens, and the model keeps
 * its agent types.
 */
@RunWith(InEquinox.class)
public class NewAOCActionTest {

    @Test
    public void theLicenceCheckStopsItBeforeItsWizard() throws Throwable {
        Model model = new Model();
        model.setName("Traffic");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        MiremexWorkspace.getWorkspace().addModelElement(model);
        Workbenches.run(() -> {
            NewAOCAction action = new NewAOCAction();
            Workbenches.select(action, model);
            assertTrue(action.isEnabled());
            Dialogs wizard = Dialogs.answer(shell -> shell.getData() instanceof WizardDialog, Shell::close);
            Dialogs licence = Dialogs.refuseLicence();
            assertThrows(IllegalStateException.class, action::run);
            licence.done();
            assertFalse(wizard.stop());
            assertEquals(List.of(main), model.getActiveObjectClasses());
        });
    }
}
