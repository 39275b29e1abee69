/*
 * Tests the parameter editor on the agent wizard's parameters page. setUp opens the agent wizard
 * with Population chosen, presses Next until the object settings page, picks the option that names
 * agents from the template, and presses Next until the parameters page. Each test then selects a
 * row of the parameters table, the first table on the page, and uses the points table, the second,
 * along with its toolbar. The tests check the distribution, names and types written into the
 * wizard's settings, which are read after Next leaves the page. Clicks are simulated by firing SWT
 * events on widgets found by their text.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.components.cbutton.WizardButton;
import com.xj.miremex.components.table.TableMessages;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.agents.FakeAgent;
import com.xj.miremex.osgi.InEquinox;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The parameter editor of the agent wizard's parameters page: a population of new agents of the
 * Person template, whose parameter age (an int) has a custom distribution over the points 0, 20,
 * 35, 55, 65 and 151, and whose parameter sex takes its values from an options list.
 */
@RunWith(InEquinox.class)
public class ParameterEditor2Test {

    /**
     * A fresh shell per test parents the dialog and is disposed after each test, which closes the
     * wizard with it.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private WizardDialog dialog;
    /**
     * The wizard's settings object is what the page writes into, and what the tests read after
     * leaving the page.
     */
    private AgentCreationModel settings;
    private ModelTypeWizardPage page;

    @Before
    public void setUp() {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        ActiveObjectClassWizard wizard = new ActiveObjectClassWizard(main, new FakeAgent(null),
                EnumSet.noneOf(ModelLimitType.class), "");
        settings = wizard.getSettings();
        dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The Population choice is selected by firing MouseUp on the WizardButton whose data is
        // "Population".
        for (WizardButton choice : Controls.all(dialog.getCurrentPage().getControl(), WizardButton.class)) {
            if ("Population".equals(choice.getData())) {
                choice.notifyListeners(SWT.MouseUp, new Event());
            }
        }
        // Next is pressed until the object settings page shows; if that page is never reached, the
        // loop keeps pressing.
        while (!(dialog.getCurrentPage() instanceof ObjectSettingsPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        // The button labelled with the auto-name option is checked; setSelection alone sends no
        // event, so Selection is fired as well.
        Button fromTemplate = button(dialog.getCurrentPage().getControl(), UiMessages.autoNameOption);
        fromTemplate.setSelection(true);
        fromTemplate.notifyListeners(SWT.Selection, new Event());
        while (!(dialog.getCurrentPage() instanceof ModelTypeWizardPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        page = (ModelTypeWizardPage) dialog.getCurrentPage();
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    private void press(String label) {
        button(dialog.getShell(), label).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Returns the first button in the tree with exactly this text, and fails the test with that
     * text when there is none.
     */
    private static Button button(Control control, String text) {
        for (Button button : Controls.all(control, Button.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * The page is expected to hold two tables, in order: the parameters and the points of the
     * selected parameter.
     */
    private Table parameters() {
        return Controls.all(page.getControl(), Table.class).get(0);
    }

    private Table points() {
        return Controls.all(page.getControl(), Table.class).get(1);
    }

    /**
     * setSelection does not notify listeners, so Selection is fired to make the page react as it
     * would to a click.
     */
    private static void select(Table table, int row) {
        table.setSelection(row);
        table.notifyListeners(SWT.Selection, new Event());
    }

    private void toolItem(String text) {
        // Only the page's first toolbar is searched; if no item has the text, the test fails with
        // that text.
        for (ToolItem item : Controls.all(page.getControl(), org.eclipse.swt.widgets.ToolBar.class).get(0).getItems()) {
            if (text.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Types the text into the cell, in the editor that the table opens over it. */
    private static void edit(Table table, int row, int column, String text) {
        // JFace keeps a column's ViewerColumn under the data key "org.eclipse.jface.columnViewer",
        // which leads to the TableViewer.
        TableViewer viewer = (TableViewer) ((ViewerColumn) table.getColumn(0).getData("org.eclipse.jface.columnViewer")).getViewer();
        viewer.editElement(viewer.getElementAt(row), column);
        // each column has its editor, made in the order of the columns
        Text editor = Controls.all(table, Text.class).get(column);
        editor.setText(text);
        // DefaultSelection, as Return would send, commits the typed value to the row.
        editor.notifyListeners(SWT.DefaultSelection, new Event());
    }

    /**
     * Renders each point as argument:value with integer parts, joined by spaces; a point at 20
     * with value 20 reads "20:20".
     */
    private static String points(List<TableFunctionValue> values) {
        StringBuilder text = new StringBuilder();
        for (TableFunctionValue value : values) {
            text.append(value.getArgument().intValue()).append(':').append(value.getValue().intValue()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void pointsAddedEditedPastedAndRemovedMakeTheParametersDistribution() {
        // Row 0 is the int parameter age, whose points table starts with five intervals over 0,
        // 20, 35, 55, 65 and 151.
        select(parameters(), 0);
        Table points = points();
        assertEquals(5, points.getItemCount());
        // added after the last interval, which then gets the value 5
        points.deselectAll();
        toolItem(TableMessages.addButton);
        edit(points, 5, 2, "5");
        // pasted as copied from a spreadsheet: the interval 152 to 160 with the value 3
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        clipboard.setContents(new Object[] {"152\t160\t3"}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
        toolItem(TableMessages.pasteButton);
        // The five intervals, the one added and the one pasted make seven rows.
        assertEquals(7, points.getItemCount());
        // the first interval removed
        select(points, 0);
        toolItem(TableMessages.removeButton);

        press(IDialogConstants.NEXT_LABEL);
        ValueSpec age = settings.parameters.get().get(0);
        assertSame(ParameterType.CUSTOM_DISTRIBUTION, age.getType());
        // Removing the interval that starts at 0 makes the distribution begin at 20. The interval
        // added at 151 holds the typed 5, the pasted interval starts at 152 with 3, and the list
        // ends at 161 with value 0.
        assertEquals("20:20 35:24 55:9 65:10 151:5 152:3 161:0", points(age.getDistribution().getValues()));
    }

    @Test
    public void aParameterNameThatIsNotValidKeepsThePageIncompleteAndTheRowSelected() {
        select(parameters(), 0);
        Text name = Controls.all(page.getControl(), Text.class).get(0);
        // the name of the other parameter
        name.setText("sex");
        assertFalse(page.isPageComplete());
        assertFalse(parameters().isEnabled());
        // a Java keyword
        name.setText("class");
        assertFalse(page.isPageComplete());
        // A free, valid name completes the page again and re-enables the table.
        name.setText("years");
        assertTrue(page.isPageComplete());
        assertTrue(parameters().isEnabled());
    }

    private static void choose(Combo combo, String text) {
        combo.select(combo.indexOf(text));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void aParameterWhoseNameIsClearedStillTakesAnOptionList() {
        // Row 1 is sex, whose type combo is found because it lists the option-list type.
        select(parameters(), 1);
        Combo type = Controls.find(page.getControl(), Combo.class, c -> c.indexOf(ParameterType2.OPTION_LIST.getText()) >= 0);
        choose(type, ParameterType2.INT.getText());
        Controls.all(page.getControl(), Text.class).get(0).setText("");
        // the type box takes the focus, which keeps the empty name in the row
        type.notifyListeners(SWT.FocusIn, new Event());
        choose(type, ParameterType2.OPTION_LIST.getText());
        // Choosing the option-list type brings up a combo offering a new options list, even though
        // the row's name is empty.
        assertTrue(Controls.find(page.getControl(), Combo.class, c -> c.indexOf(Messages2.newOptionList) >= 0) != null);
    }

    @Test
    public void theAddLinkSelectedByTheKeyboardKeepsTheRowLeftAndAddsNoParameter() {
        select(parameters(), 1);
        // Only a visible text field starting with Sex is renamed, since hidden editors may also
        // hold text.
        Controls.find(page.getControl(), Text.class, t -> t.isVisible() && t.getText().startsWith("Sex")).setText("Gender");
        // Row 2 is the add-parameter link; selecting it after the rename must not add a third
        // parameter.
        select(parameters(), 2);
        press(IDialogConstants.NEXT_LABEL);
        assertEquals(2, settings.parameters.get().size());
        // The rename made before the link was selected is kept for the second parameter.
        assertEquals("Gender", settings.parameters.get().get(1).getPattern().getName());
        assertEquals(Messages2.addParameter, parameters().getItem(2).getText());
    }

    @Test
    public void theParametersShownAgainKeepTheirNamesAndControls() {
        select(parameters(), 1);
        // Going back and forward again rebuilds the page shown, which must still hold two tables
        // and the same names.
        press(IDialogConstants.BACK_LABEL);
        press(IDialogConstants.NEXT_LABEL);
        assertEquals("sex", settings.parameters.get().get(1).getName());
        assertEquals(2, Controls.all(page.getControl(), Table.class).size());
    }
}
