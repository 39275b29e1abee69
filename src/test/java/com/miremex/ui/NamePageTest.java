package com.miremex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The name and the options typed into the new options list wizard, as NewOptionsListAction opens
 * it, in a model that has the options list Sizes.
 */
@RunWith(InEquinox.class)
public class NamePageTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void theKeysOfTheOptionsTableStayInItAndOnlyAFreeIdentifierNamesTheList() {
        Model model = new Model();
        OptionsList sizes = new OptionsList();
        sizes.setName("Sizes");
        model.addModelElement(sizes);
        NewOptionsListWizard wizard = new NewOptionsListWizard(model, null);
        wizard.setDefaultName(model.getFreeElementName(DefaultNames.OPTIONS_LIST));
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // laid out, so that the cells have their bounds
        while (shell.getDisplay().readAndDispatch()) {
        }
        Text name = Controls.find(dialog.getShell(), Text.class, t -> t.getText().startsWith(DefaultNames.OPTIONS_LIST));
        Table options = Controls.find(dialog.getShell(), Table.class);
        // the up arrow with no option selected does nothing
        options.deselectAll();
        Event up = new Event();
        up.keyCode = SWT.ARROW_UP;
        options.notifyListeners(SWT.KeyDown, up);

        // the name of the model's options list is taken
        name.setText("Sizes");
        assertFalse(wizard.canFinish());
        // a name that is no identifier stays wrong once an option is typed
        name.setText("my sizes");
        Text editor = Controls.type(options, 0, 0, "Small");
        // Return in the option goes to the next row, and does not press Finish
        assertTrue(Controls.keepsReturn(editor));
        editor.notifyListeners(SWT.FocusOut, new Event());
        assertFalse(wizard.canFinish());
        name.setText("Widths");
        assertTrue(wizard.canFinish());
    }
}
