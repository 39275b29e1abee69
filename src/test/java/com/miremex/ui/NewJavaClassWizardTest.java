/*
 * Drives the new Java class action end to end inside a running workbench. A handler registered
 * before the action runs fills the wizard's name page, types one field into the options table and
 * presses Finish. The test then checks the generated class text in the model, waits for the model
 * tree to stop at its licence check, and checks the Java editor the action opened. Last, it
 * toggles the source file's read-only flag and checks whether the editor asks to save on close.
 * The private edit and findEditor helpers turn one cell edit into a click, a typed value and a
 * focus loss.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.createnew.NewJavaClassAction;
import com.xj.miremex.codegen.ModelGenerationManager;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.views.fulljava.JavaEditor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new Java class action's wizard: the fields typed in its table become the fields, the
 * constructor and the toString() of the class it adds to the model. The action then opens the
 * class in the Java editor, editable, where its fields are completed; the model tree, which it
 * opens to select the class, stops at its licence check.
 */
@RunWith(InEquinox.class)
public class NewJavaClassWizardTest {

    @Test
    public void fieldsOfTheTableAreDeclaredSetByTheConstructorAndListedByToString() throws Throwable {
        // the code generator follows the models from the start, as the window advisor starts it
        ModelGenerationManager.setDisableEventListening(false);
        // The model holds one class, Vehicle, so the new class lands at index 1 and Vehicle can be
        // typed as its base.
        Model model = new Model();
        model.setName("Traffic");
        JavaClass vehicle = new JavaClass();
        vehicle.setName("Vehicle");
        model.addModelElement(vehicle);
        // The model goes into the workspace so the action can find it through the selection made
        // below.
        MiremexWorkspace.getWorkspace().addModelElement(model);
        Workbenches.run(() -> {
            NewJavaClassAction action = new NewJavaClassAction();
            Workbenches.select(action, model);
            // The handler is registered before action.run(), so it is already waiting when the
            // action opens the wizard. Its assertions run inside the dialog, and wizard.done() is
            // called only after run has returned.
            Dialogs wizard = Dialogs.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
                WizardDialog dialog = (WizardDialog) shell.getData();
                NameElementPage namePage = (NameElementPage) dialog.getCurrentPage();
                // The proposed name is the type name with the first free number, here 1, since the
                // model holds no JavaClass1.
                assertEquals("JavaClass1", namePage.getClassName());
                // The form's children are reached by index: odd positions 1, 3 and 5 are the name
                // text, the base combo and the description text, with the label of each just
                // before it.
                Composite nameForm = (Composite) namePage.getControl();
                ((Text) nameForm.getChildren()[1]).setText("Car");
                ((Combo) nameForm.getChildren()[3]).setText("Vehicle");
                ((Text) nameForm.getChildren()[5]).setText("A car");

                // Pressing Next leaves the name page, so the current page becomes the fields table
                // page.
                Dialogs.press(shell, IDialogConstants.NEXT_LABEL);
                OptionsWizardPage2 optionsPage = (OptionsWizardPage2) dialog.getCurrentPage();
                Table table = (Table) ((Composite) optionsPage.getControl()).getChildren()[0];
                edit(table, 0, 0, "speed");
                // A field with only a name keeps the page incomplete; the type in column 1 is what
                // completes it.
                assertFalse(optionsPage.isPageComplete());
                edit(table, 0, 1, "double");
                assertTrue(optionsPage.isPageComplete());
                // Column 3 holds the initial value, which appears as "= 1.5" in the generated
                // declaration.
                edit(table, 0, 3, "1.5");
                // Filling the first row leaves the table with two rows: the filled row plus one
                // more.
                assertEquals(2, table.getItemCount());
                Dialogs.press(shell, IDialogConstants.FINISH_LABEL);
            });
            action.run();
            wizard.done();
            // The new class is appended after Vehicle, so the model now holds two classes.
            assertEquals(2, model.getJavaClasses().size());
            JavaClass car = model.getJavaClasses().get(1);
            assertEquals("Car", car.getName());
            // The expected text shows how each table column is used: the description becomes the
            // Javadoc, the field gets its initializer, the constructor takes the field as a
            // parameter, and toString lists it as "speed = " + speed.
            assertEquals("/**\n * A car\n */\npublic class Car extends Vehicle {\n\n    double speed = 1.5;\n\n"
                    + "    public Car(double speed) {\n        this.speed = speed;\n    }\n\n"
                    + "    @Override\n    public String toString() {\n        return \"speed = \" + speed;\n    }\n}\n",
                    car.getText());

            // Events are dispatched until the model tree stops at its licence check; only then is
            // the active editor read.
            Dialogs.dispatchUntilLicenceStop();

            JavaEditor editor = (JavaEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            assertTrue(editor.isEditable());
            SourceViewer viewer = (SourceViewer) editor.getAdapter(ITextOperationTarget.class);
            String text = viewer.getDocument().get();
            assertTrue(text, text.contains(car.getText()));
            // The caret offset sits just after "spe" in the toString expression: lastIndexOf finds
            // "+ speed", and adding the length of "+ spe" (5) moves past that prefix. Completion
            // should then offer the field speed.
            List<String> completions = Workbenches.completions(viewer, text.lastIndexOf("+ speed") + "+ spe".length());
            assertTrue(completions.toString(), completions.stream().anyMatch(completion -> completion.startsWith("speed")));

            // an edit whose save fails when the editor closes is not dropped: the close asks
            viewer.getDocument().replace(text.indexOf("double speed"), 0, "final ");
            // The source file of the class's first Java resource is made read-only, so a save on
            // close would fail.
            IFile source = car.getJavaResource(0).getSourceFile();
            ResourceAttributes attributes = source.getResourceAttributes();
            attributes.setReadOnly(true);
            source.setResourceAttributes(attributes);
            // With the document edited and the file read-only, the editor reports that closing
            // needs a save. Once the file is writable again, it no longer does.
            assertTrue(editor.isSaveOnCloseNeeded());
            attributes.setReadOnly(false);
            source.setResourceAttributes(attributes);
            assertFalse(editor.isSaveOnCloseNeeded());
        });
    }

    /**
     * Clicks the cell, types into the editor that opens over it and leaves it.
     */
    private static void edit(Table table, int row, int column, String text) {
        // The cell bounds are taken from the laid-out row, so the table must already be shown.
        Rectangle cell = table.getItem(row).getBounds(column);
        Event click = new Event();
        // The click lands in the middle of the cell; for a cell at x 100 with width 80 it goes to
        // x 140.
        click.x = cell.x + cell.width / 2;
        click.y = cell.y + cell.height / 2;
        click.button = 1;
        table.notifyListeners(SWT.MouseDown, click);
        // The cell editor opened by the click is expected to be the table's newest child.
        Control editor = findEditor(table);
        // Text columns open a Text and choice columns open a CCombo; anything else would fail the
        // cast.
        if (editor instanceof Text) {
            ((Text) editor).setText(text);
        } else {
            ((CCombo) editor).setText(text);
        }
        // Focus loss ends the edit and applies the value to the row.
        editor.notifyListeners(SWT.FocusOut, new Event());
    }

    /**
     * Returns the last child of the table; this is right only while an editor has just been
     * opened.
     */
    private static Control findEditor(Table table) {
        Control[] children = table.getChildren();
        return children[children.length - 1];
    }
}
