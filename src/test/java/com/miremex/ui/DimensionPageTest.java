package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The items typed into the table of the new dimension wizard, as NewDimensionAction opens it.
 */
@RunWith(InEquinox.class)
public class DimensionPageTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void eachItemIsCheckedAndValuedInItsOwnRowAndTheDimensionNeedsAValidName() {
        WizardPageContainer wizard = new WizardPageContainer(new Model(), null);
        wizard.setDimensionName("Colour");
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // laid out, so that the cells have their bounds
        while (shell.getDisplay().readAndDispatch()) {
        }
        Table items = Controls.find(dialog.getShell(), Table.class, table -> (table.getStyle() & SWT.CHECK) == 0);
        // a name that is no identifier stays wrong once an item is typed
        Text name = Controls.find(dialog.getShell(), Text.class, t -> "Colour".equals(t.getText()));
        name.setText("my colour");
        Text first = Controls.type(items, 0, 0, "red");
        // Return in the item goes to the next row, and does not press Finish
        assertTrue(Controls.keepsReturn(first));
        first.notifyListeners(SWT.FocusOut, new Event());
        assertFalse(wizard.canFinish());
        name.setText("Colour");
        assertTrue(wizard.canFinish());
        Controls.type(items, 1, 0, "green");
        // committed by a click on another row: the edited row takes the next value, and a row is added
        Controls.click(items, 0, 0);
        assertEquals("2", items.getItem(1).getText(1));
        assertEquals(3, items.getItemCount());
        // the name of row 0 given to row 1 is rejected: row 1 stays green, which stays taken
        Controls.type(items, 1, 0, "red").notifyListeners(SWT.FocusOut, new Event());
        assertEquals("green", items.getItem(1).getText(0));
        Controls.type(items, 2, 0, "green");
        assertEquals(DialogMessages.nameAlreadyInUse, dialog.getCurrentPage().getErrorMessage());
        // removed, green gives its name and value back
        items.setSelection(1);
        Controls.find(dialog.getShell(), Button.class, b -> UiMessages.removeItemTooltip.equals(b.getToolTipText()))
                .notifyListeners(SWT.MouseDown, new Event());
        Controls.type(items, 1, 1, "2");
        assertNull(dialog.getCurrentPage().getErrorMessage());
    }
}
