/*
 * With no server definitions the page is valid and complete. Once definitions are given and the
 * second choice is selected, it stays incomplete until an entry of the list is picked. The chosen
 * definition's id is then read back.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.xj.miremex.internal.wizards.exporttortm.util.ModelDefinition;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The RTM export's choice between a new model and a new version of a model on the server.
 */
@RunWith(InEquinox.class)
public class ModelDefinitionPageTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void existingModelIsChosenOnlyWithOneSelected() {
        // A null second argument is accepted, and the page starts on the first choice.
        ModelDefinitionPage page = new ModelDefinitionPage("Traffic", null);
        page.createControl(shell);
        assertTrue(page.isValid());
        assertTrue(page.isPageComplete());

        // Two definitions, ids 3 and 7, named Roads and Town.
        ModelDefinition[] definitions = new Gson().fromJson(
                "[{\"id\":3,\"name\":\"Roads\"},{\"id\":7,\"name\":\"Town\"}]", ModelDefinition[].class);
        page.setModelDefinitions(definitions);
        // The test relies on the chooser's child order: two choice buttons, then the list at index
        // 2.
        Control[] controls = ((ModelDefinitionChooser) page.getControl()).getChildren();
        ((Button) controls[0]).setSelection(false);
        ((Button) controls[1]).setSelection(true);
        // setSelection sends no event, so the listener is notified by hand to make the page react.
        controls[1].notifyListeners(SWT.Selection, null);
        assertFalse(page.isValid());
        assertFalse(page.isPageComplete());

        List list = (List) controls[2];
        // Index 1 is the Town entry, so its id, 7, comes back below.
        list.select(1);
        list.notifyListeners(SWT.Selection, null);
        assertTrue(page.isPageComplete());
        assertEquals(7, page.getModelDefinition().getId());
    }
}
