/*
 * Drives copy, cut, paste, undo and redo of two parameters, with a list viewer as the selection
 * source for the copy, cut and paste actions. setUp builds a model with two agent types, puts
 * parameters a and b in the first, empties the workspace clipboard and registers those three
 * actions as listeners on the viewer. Each test selects elements through select, runs an action
 * and compares the child names of both agent types. The undo and redo actions take no selection,
 * so their label and enabled state are read after the paste alone.
 */
package com.xj.miremex.actions.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Copy, cut and paste of two parameters between agent types, as the model tree wires the actions
 * to its viewer, and Edit | Undo and Redo of the paste.
 */
@RunWith(InEquinox.class)
public class ClipboardActionsTest {

    /**
     * Parent of the viewer; disposing it after each test disposes the viewer's list with it.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private final ListViewer viewer = new ListViewer(shell);
    /**
     * Owner of a and b; truck starts empty and is the target of every paste.
     */
    private final ActiveObjectClass main = new ActiveObjectClass();
    private final ActiveObjectClass truck = new ActiveObjectClass();
    /**
     * Made by setUp as children of main in the order a, b, which the expected name lists rely on.
     */
    private Parameter a;
    private Parameter b;
    // as ModelTreeView.createActions and MireMexActionBarAdvisor.makeActions make them
    private final CutAction cutAction = new CutAction();
    private final CopyAction copyAction = new CopyAction();
    private final PasteAction pasteAction = new PasteAction();
    private final UndoAction undoAction = new UndoAction();
    private final RedoAction redoAction = new RedoAction();

    @Before
    public void setUp() {
        Model model = new Model();
        model.addModelElement(main);
        model.addModelElement(truck);
        a = parameter(main, "a");
        b = parameter(main, "b");
        // The clipboard is reached through a static accessor, so content left by another test
        // would otherwise stay and could enable paste or be pasted.
        MiremexWorkspace.getClipboard().clearContents();
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Each of the three actions works out its enabled state from the selection events that
        // select causes.
        viewer.addSelectionChangedListener(copyAction);
        viewer.addSelectionChangedListener(cutAction);
        viewer.addSelectionChangedListener(pasteAction);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void copiesArePastedAndThePasteIsUndoneAndRedone() {
        select(a, b);
        assertTrue(copyAction.isEnabled());
        copyAction.run();
        select(truck);
        assertTrue(pasteAction.isEnabled());
        pasteAction.run();
        // The paste adds copies to truck in the copied order while main keeps its originals;
        // assertNotSame shows the first child of truck is a new object.
        assertEquals(List.of("a", "b"), names(truck));
        assertNotSame(a, truck.getChildren().get(0));
        assertEquals(List.of("a", "b"), names(main));

        // After the paste the undo label is the undo format filled with the paste command's name.
        assertEquals(String.format(ActionLabels.undoFormat, ActionLabels.pasteCommandName), undoAction.getText());
        undoAction.run();
        assertEquals(List.of(), names(truck));
        assertTrue(redoAction.isEnabled());
        redoAction.run();
        assertEquals(List.of("a", "b"), names(truck));
        // Once the single paste is redone, nothing is left to redo.
        assertFalse(redoAction.isEnabled());
    }

    @Test
    public void cutElementsLeaveTheirOwnerAndArePastedIntoAnother() {
        select(a, b);
        assertTrue(cutAction.isEnabled());
        cutAction.run();
        // The cut removes both parameters from main at once, before any paste.
        assertEquals(List.of(), names(main));
        select(truck);
        pasteAction.run();
        assertEquals(List.of("a", "b"), names(truck));
    }

    /**
     * Resets the input to both agent types plus their current children, so elements pasted or cut
     * earlier are listed, then selects; the selection change reaches the three listening actions.
     */
    private void select(Object... elements) {
        List<Object> all = new ArrayList<Object>(List.of(main, truck));
        all.addAll(main.getChildren());
        all.addAll(truck.getChildren());
        viewer.setInput(all);
        viewer.setSelection(new StructuredSelection(elements));
    }

    /**
     * Creates a named parameter and adds it to the owner's children.
     */
    private static Parameter parameter(ActiveObjectClass owner, String name) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        owner.addModelElement(parameter);
        return parameter;
    }

    /**
     * Child names in the owner's order; an empty list when it has no children.
     */
    private static List<String> names(ActiveObjectClass owner) {
        List<String> names = new ArrayList<String>();
        for (AbstractModelElement child : owner.getChildren()) {
            names.add(child.getName());
        }
        return names;
    }
}
