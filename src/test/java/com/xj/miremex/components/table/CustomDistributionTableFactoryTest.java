/*
 * The test checks which values the histogram table of a discrete custom distribution refuses. It
 * builds the table on a shell with the standard function-table actions and gives it the points (0,
 * 40) and (10, 0). Each edit opens a cell of the first row, types into that column's Text editor
 * and commits with DefaultSelection. The message is read from the last label of the shell's first
 * composite, and the points are read back from the model input as "argument:value" pairs.
 */
package com.xj.miremex.components.table;

import static org.junit.Assert.assertEquals;

import com.miremex.ui.FunctionTableActions;
import com.miremex.ui.ValidationMessages;
import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.util.MutablePair;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Control;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The table of a discrete custom distribution's intervals, over the points 0 (value 40) and 10:
 * the values that its cells refuse.
 */
@RunWith(InEquinox.class)
public class CustomDistributionTableFactoryTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own shell, which tearDown
     * disposes.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void aNegativeValueOrAPointBetweenWholeNumbersIsRefusedWithItsMessage() {
        CustomDistribution distribution = new CustomDistribution();
        distribution.setType(CustomDistributionTypeEnum.DISCRETE);
        CustomDistributionTableFactory factory = new CustomDistributionTableFactory();
        TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> table = factory
                .getHistogramToolbarDecorator();
        factory.setCustomDistribution(distribution);
        FunctionTableActions actions = new FunctionTableActions();
        actions.initActions(table);
        factory.createHistogramComposite(shell, null, actions.getArgumentEditAction(),
                actions.createDistributionEditAction(CustomDistributionTypeEnum.DISCRETE, table), actions.getValueEditAction(),
                actions.getAddAction(), actions.getRemoveAction(), actions.getPasteAction());
        table.setInput(Arrays.asList(new TableFunctionValue(0.0, 40.0), new TableFunctionValue(10.0, 0.0)));

        // Column 2 holds the value: -1 is refused because it is negative.
        edit(table, 2, "-1");
        assertEquals(ValidationMessages.negativeValueError, message());
        // Column 0 holds the point; in a discrete distribution 2.5 is refused with the
        // number-format message.
        edit(table, 0, "2.5");
        assertEquals(ValidationMessages.invalidNumberFormat, message());
        // Both refused edits leave the points as they were.
        assertEquals("0:40 10:0", points(table));
        edit(table, 2, "60");
        // An accepted edit clears the message to the empty string and updates the first point's
        // value from 40 to 60.
        assertEquals("", message());
        assertEquals("0:60 10:0", points(table));
    }

    private static void edit(TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> table,
            int column, String text) {
        // editElement opens the cell editor of the first row in the given column, which creates
        // the Text that is typed into next.
        table.getTableViewer().editElement(table.getTableInput(true).get(0), column);
        // each column has its editor, made in the order of the columns
        Text editor = (Text) table.getTableViewer().getTable().getChildren()[column];
        editor.setText(text);
        // DefaultSelection is the event a Text sends on Enter, which commits the typed value to
        // the cell.
        editor.notifyListeners(SWT.DefaultSelection, new Event());
    }

    private String message() {
        // The validation message is assumed to be the last child of the shell's first composite.
        Control[] children = ((org.eclipse.swt.widgets.Composite) shell.getChildren()[0]).getChildren();
        return ((Label) children[children.length - 1]).getText();
    }

    private static String points(TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> table) {
        StringBuilder text = new StringBuilder();
        for (TableFunctionValue value : table.getModelInput()) {
            // intValue truncates, so a point of 0.0 with value 40.0 is written as "0:40".
            text.append(value.getArgument().intValue()).append(':').append(value.getValue().intValue()).append(' ');
        }
        // trim drops the space left after the last pair.
        return text.toString().trim();
    }
}
