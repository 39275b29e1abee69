/*
 * Checks renaming a parameter at two levels: the command that RenameCommand builds, and the
 * validation in RenameDialog. Each test builds a Traffic model in which agent type Main holds
 * parameter rate and a function accelerate whose body uses rate, plus a Java class Stats that
 * reads main.rate. The first test executes the rename on the workspace command stack, checks that
 * the name and both pieces of code change, then checks that one undo restores all three. The
 * second test opens the dialog without blocking, captures its name field and OK button from
 * overridden hooks, and types names to see when OK is enabled.
 */
package com.xj.miremex.actions.refactor.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.commands.RenameCommand;
import com.xj.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Renaming a parameter: the command that the rename action runs changes the code that names it,
 * and one undo reverts it all; the dialog refuses a name that another parameter has.
 */
@RunWith(InEquinox.class)
public class RenameActionTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own shell and model; the
     * shell is the parent for the dialog and for the rename operations, and tearDown disposes it.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private final Model model = new Model();
    private final ActiveObjectClass main = new ActiveObjectClass();
    private final Parameter rate = new Parameter();
    private final Function accelerate = new Function();
    private final JavaClass stats = new JavaClass();

    @Before
    public void setUp() {
        model.setName("Traffic");
        main.setName("Main");
        model.addModelElement(main);
        rate.setName("rate");
        main.addModelElement(rate);
        accelerate.setName("accelerate");
        // The trailing comment holds rated, which begins with rate, and the expected body after
        // the rename still reads rated, so only the whole identifier may be replaced.
        accelerate.setBody("speed += rate * 2; // rated");
        main.addModelElement(accelerate);
        stats.setName("Stats");
        // A qualified use, main.rate, inside a class outside Main, which the rename must also
        // reach.
        stats.setText("double r = main.rate;");
        model.addModelElement(stats);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void renameChangesTheCodeThatNamesTheElementAndOneUndoRevertsIt() throws Exception {
        // The operations are collected first and wrapped in one RenameCommand, so the stack
        // records them as a single step that one undo reverts.
        List<SimplePropertyChangeOperation> operations = RenameCommand.createRenameOperations(rate, "pace", shell);
        MiremexWorkspace.getCommandStack().execute(new RenameCommand(operations, RenameCommand.formatCommandName(rate)));

        assertEquals("pace", rate.getName());
        assertEquals("speed += pace * 2; // rated", accelerate.getBody());
        assertEquals("double r = main.pace;", stats.getText());

        MiremexWorkspace.getCommandStack().undo();
        assertEquals("rate", rate.getName());
        assertEquals("speed += rate * 2; // rated", accelerate.getBody());
        assertEquals("double r = main.rate;", stats.getText());
    }

    @Test
    public void theDialogRefusesAnUnchangedNameAndOneThatAnotherParameterHas() {
        Parameter speed = new Parameter();
        speed.setName("speed");
        main.addModelElement(speed);
        final Text[] name = new Text[1];
        final Button[] ok = new Button[1];
        // The anonymous subclass only records widgets. After the dialog area is built, the last
        // Text among its direct children becomes the name field, and after the buttons are built
        // the OK button is kept.
        RenameDialog dialog = new RenameDialog(shell, rate) {
            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                for (Control child : area.getChildren()) {
                    if (child instanceof Text) {
                        name[0] = (Text) child;
                    }
                }
                return area;
            }

            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                ok[0] = getButton(IDialogConstants.OK_ID);
            }
        };
        // A non-blocking open returns once the widgets exist, so the test can drive them on the
        // same thread; close disposes them at the end.
        dialog.setBlockOnOpen(false);
        dialog.open();

        // OK starts disabled while the name is still rate, stays disabled for speed, the other
        // parameter's name, and is enabled for accelerate, which names a function rather than a
        // parameter.
        assertFalse(ok[0].isEnabled());
        name[0].setText("speed");
        assertFalse(ok[0].isEnabled());
        name[0].setText("accelerate");
        assertTrue(ok[0].isEnabled());
        dialog.close();
    }
}
