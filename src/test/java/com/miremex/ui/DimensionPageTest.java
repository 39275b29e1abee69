package com.miremex.ui;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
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

    /** Clicks the name cell of the row, which commits the cell being edited. */
    private static void click(Table items, int row) {
        items.setSelection(row);
        Rectangle cell = items.getItem(row).getBounds(0);
        Event click = new Event();
        click.x = cell.x + 1;
        click.y = cell.y + 1;
        click.button = 1;
        items.notifyListeners(SWT.MouseDown, click);
    }

    /** Types the name into the editor that a click opens over the row's name cell. */
    private static Text type(Table items, int row, String name) {
        click(items, row);
        Control[] children = items.getChildren();
        Text editor = (Text) children[children.length - 1];
        editor.setText(name);
        return editor;
    }

    @Test
    public void aNameTakesItsValueInItsOwnRowAndARejectedNameKeepsTheNamesTaken() {
        WizardPageContainer wizard = new WizardPageContainer(new Model(), null);
        wizard.setDimensionName("Colour");
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // laid out, so that the cells have their bounds
        while (shell.getDisplay().readAndDispatch()) {
        }
        Table items = Controls.find(dialog.getShell(), Table.class, table -> (table.getStyle() & SWT.CHECK) == 0);
        type(items, 0, "red").notifyListeners(SWT.FocusOut, new Event());
        type(items, 1, "green");
        // committed by a click on another row: the edited row takes the next value, and a row is added
        click(items, 0);
        assertEquals("2", items.getItem(1).getText(1));
        assertEquals(3, items.getItemCount());
        // the name of row 0 given to row 1 is rejected: row 1 stays green, which stays taken
        type(items, 1, "red").notifyListeners(SWT.FocusOut, new Event());
        assertEquals("green", items.getItem(1).getText(0));
        type(items, 2, "green");
        assertEquals(DialogMessages.nameAlreadyInUse, dialog.getCurrentPage().getErrorMessage());
    }
}
