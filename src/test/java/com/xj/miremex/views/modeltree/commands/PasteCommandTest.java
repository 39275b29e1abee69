/*
 * Builds a model with two agent types, Main holding the parameter rate, and Truck. It runs a paste
 * and a drop through the global command stack and checks the children's names. It also checks that
 * the copies are new objects in the target and that the source keeps its element.
 */
package com.xj.miremex.views.modeltree.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.xj.miremex.osgi.InEquinox;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Copies of elements pasted from the clipboard or dropped onto another container.
 */
@RunWith(InEquinox.class)
public class PasteCommandTest {

    private final Model model = new Model();
    private final ActiveObjectClass main = new ActiveObjectClass();
    private final ActiveObjectClass truck = new ActiveObjectClass();
    private final Parameter rate = new Parameter();

    /**
     * Runs before each test on fresh field objects; the model is never added to the workspace.
     */
    @Before
    public void setUp() {
        model.setName("Traffic");
        main.setName("Main");
        model.addModelElement(main);
        truck.setName("Truck");
        model.addModelElement(truck);
        rate.setName("rate");
        main.addModelElement(rate);
    }

    @Test
    public void aPastedCopyGetsAFreeNameAndUndoRemovesIt() {
        // The clipboard holds one item for the one transfer type, and that item is itself an array
        // of the copied elements.
        MiremexWorkspace.getClipboard().setContents(new Object[] {new Object[] {rate}}, new Transfer[] {ObjectTransfer.getInstance()});
        // Run through the command stack so that the undo below reverts it.
        MiremexWorkspace.getCommandStack().execute(new PasteCommand(main));

        // "rate" is taken in Main, so the copy is named with the suffix 1.
        assertEquals(List.of("rate", "rate1"), names(main));
        assertNotSame(rate, main.getChildren().get(1));
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of("rate"), names(main));
    }

    @Test
    public void aDropCopiesWhatTheTargetAcceptsAndLeavesTheRest() {
        List<AbstractModelElement> dropped = new ArrayList<AbstractModelElement>(List.of(rate, model));
        // Truck accepts the parameter but not the model, which is left out while the drop still
        // goes ahead.
        MiremexWorkspace.getCommandStack().execute(new DropCommand(truck, dropped));

        assertEquals(List.of("rate"), names(truck));
        assertEquals(truck, truck.getChildren().get(0).getParent());
        // The drop copies, so Main still holds rate.
        assertEquals(List.of("rate"), names(main));
    }

    /**
     * Names of a container's direct children, in order.
     */
    private static List<String> names(ActiveObjectClass container) {
        List<String> names = new ArrayList<String>();
        for (AbstractModelElement child : container.getChildren()) {
            names.add(child.getName());
        }
        return names;
    }
}
