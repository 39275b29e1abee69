/*
 * Checks that the delete action stays disabled for a selection mixing a parameter with its model,
 * is enabled for two parameters, and that one undo of its command puts both parameters back ahead
 * of the one that stayed.
 */
package com.xj.miremex.actions.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Deleting selected elements: they go with one command, and its undo puts each back in its
 * place, the last deleted first.
 */
@RunWith(InEquinox.class)
public class DeleteActionTest {

    @Test
    public void deletedNeighboursComeBackInTheirOrderOnUndo() {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        model.addModelElement(main);
        Parameter a = parameter(main, "a");
        Parameter b = parameter(main, "b");
        Parameter c = parameter(main, "c");
        // The tree viewer only serves as the source named in the selection events; it gets no
        // input.
        Shell shell = new Shell(Display.getDefault());
        ISelectionProvider provider = new TreeViewer(shell);
        DeleteAction action = new DeleteAction();

        // A parameter selected together with the model disables the action.
        action.selectionChanged(new SelectionChangedEvent(provider, new StructuredSelection(List.of(a, model))));
        assertFalse(action.isEnabled());
        action.selectionChanged(new SelectionChangedEvent(provider, new StructuredSelection(List.of(a, b))));
        assertTrue(action.isEnabled());

        // Deleting a and b leaves only c; a single undo on the workspace command stack restores a
        // and b in their first two places.
        action.run();
        assertEquals(List.of(c), main.getChildren());
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of(a, b, c), main.getChildren());
        shell.dispose();
    }

    /**
     * Appends a named parameter to the owner's children.
     */
    private static Parameter parameter(ActiveObjectClass owner, String name) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        owner.addModelElement(parameter);
        return parameter;
    }
}
