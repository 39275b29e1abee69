/*
 * Checks that reverting a changed model replaces it in the workspace with a fresh copy read back
 * from the file that SaveAction wrote. The test builds a small model in a temporary folder,
 * registers it and saves it, then edits it in memory and marks it dirty. RevertAction is enabled
 * through a selection of a child element and then run. The assertions compare the one model left
 * in the workspace against the saved state, ids included, and the after-method empties the
 * workspace so later tests start with no models.
 */
package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Reverting a changed model: the model is read again from its file in place of the open one.
 */
@RunWith(InEquinox.class)
public class RevertActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAll() {
        // Iterates over a copy, so that removing models does not alter the collection being
        // walked.
        for (Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())) {
            MiremexWorkspace.getWorkspace().removeModelElement(model);
        }
    }

    @Test
    public void changedModelIsReadAgainFromItsFile() {
        Model model = new Model();
        model.setName("Shop");
        // File name and folder both lie in the temporary folder, so the save writes Shop.alp where
        // the revert can read it back, and the rule deletes it after the test.
        model.setFileName(new File(folder.getRoot(), "Shop.alp").getPath());
        model.setModelFolder(folder.getRoot().getPath());
        ActiveObjectClass customer = new ActiveObjectClass();
        customer.setName("Customer");
        model.addModelElement(customer);
        Parameter patience = new Parameter();
        patience.setName("patience");
        patience.setDefaultValue("5");
        customer.addModelElement(patience);
        MiremexWorkspace.getWorkspace().addModelElement(model);
        // The saved state is what the revert must restore: Customer holds one parameter, patience,
        // with default 5.
        SaveAction.save(model);

        // Three changes after the save, each of which the revert must undo: a rename through the
        // property path, a new default value and an extra child.
        patience.setPropertyValue("Name", "impatience");
        patience.setDefaultValue("1");
        customer.addModelElement(new Parameter());
        model.setDirty(true);

        RevertAction action = new RevertAction(null);
        // The selection holds the parameter rather than the model, so the action has to reach the
        // model through the selected element.
        action.selectionChanged(null, new StructuredSelection(List.of(patience)));
        assertTrue(action.isEnabled());
        action.run();

        assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
        Model reverted = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        // The model is a different object with the same ids, so it was replaced rather than edited
        // back, and its single child, the name patience and the value 5 all come from the file.
        assertNotSame(model, reverted);
        assertFalse(reverted.isDirty());
        assertEquals(model.getId(), reverted.getId());
        ActiveObjectClass revertedCustomer = reverted.getActiveObjectClasses().get(0);
        assertEquals(customer.getId(), revertedCustomer.getId());
        assertEquals(1, revertedCustomer.getChildren().size());
        Parameter revertedPatience = (Parameter) revertedCustomer.getChildren().get(0);
        assertEquals("patience", revertedPatience.getName());
        assertEquals("5", revertedPatience.getDefaultValue());
        assertEquals(patience.getId(), revertedPatience.getId());
    }
}
