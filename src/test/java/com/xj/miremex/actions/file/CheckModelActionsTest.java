/*
 * Runs the model time units check and the snapshot support check on an example model and compares
 * the title and message of the dialog each opens. report schedules a polling task on the display
 * and then runs the action; the task waits until the active shell's data is a MessageDialog,
 * copies its title and message label, and closes it so that run can return. The test opens the
 * Growth example and adds a Serializable Java class, checks that both reports pass, then sets a
 * negative stop time and drops the Serializable interface and checks that both report failures.
 */
package com.xj.miremex.actions.file;

import static org.junit.Assert.assertArrayEquals;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.lang.reflect.Field;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tools | Check Model Time Units and Check Model Snapshot Support report on the selected model: it
 * passes both, then fails them with a stop time before the start time and a Java class that is not
 * Serializable.
 */
@RunWith(InEquinox.class)
public class CheckModelActionsTest {

    /** The title and message of the message dialog that the action opens, which is then closed. */
    private static String[] report(IAction action) {
        // Captured here, since the runnable runs later on this display's thread.
        final Display display = Display.getCurrent();
        final String[] report = new String[2];
        // Scheduled before run, because the array is read as soon as run returns and the dialog
        // must be closed by then.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                Shell dialog = display.getActiveShell();
                // Until the message dialog is the active shell, the task polls again 100 ms later.
                if (dialog == null || !(dialog.getData() instanceof MessageDialog)) {
                    display.timerExec(100, this);
                    return;
                }
                report[0] = dialog.getText();
                try {
                    // The message is read by reflection from the label field that JFace's dialog
                    // class keeps private.
                    Field label = IconAndMessageDialog.class.getDeclaredField("messageLabel"); //$NON-NLS-1$
                    label.setAccessible(true);
                    report[1] = ((Label) label.get(dialog.getData())).getText();
                } catch (ReflectiveOperationException e) {
                    // A reflection failure is put in the message slot, so the comparison shows the
                    // error text; the dialog is still closed.
                    report[1] = e.toString();
                }
                dialog.close();
            }
        });
        action.run();
        return report;
    }

    @Test
    public void eachCheckPassesAModelAndReportsWhatFails() throws Throwable {
        // join waits for the example to finish opening; the first model in the workspace is then
        // taken to be Growth.
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        final Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final JavaClass route = new JavaClass();
        route.setName("Route"); //$NON-NLS-1$
        route.setText("public class Route implements java.io.Serializable {}"); //$NON-NLS-1$
        growth.addModelElement(route);

        final CheckModelUnitsAction[] units = new CheckModelUnitsAction[1];
        final CheckModelSnapshotSupportAction[] snapshot = new CheckModelSnapshotSupportAction[1];
        // The actions are made and registered for the window's selection in the first lambda, and
        // the checks run in the second.
        Workbenches.run(window -> {
            snapshot[0] = new CheckModelSnapshotSupportAction(window);
            window.getSelectionService().addSelectionListener(snapshot[0]);
            units[0] = new CheckModelUnitsAction(window);
            window.getSelectionService().addSelectionListener(units[0]);
        }, () -> {
            // Showing the Java class in the elements view selects it, and the actions report on
            // its model, Growth.
            ElementsView.show(route);

            assertArrayEquals(new String[] {ActionLabels.checkUnitsTitle,
                "The experiments of model Growth agree with its time units (" + growth.getTimeUnits() + ")."}, //$NON-NLS-1$ //$NON-NLS-2$
                    report(units[0]));
            assertArrayEquals(new String[] {ActionLabels.checkSnapshotTitle, "Model Growth can be saved in snapshots."}, //$NON-NLS-1$
                    report(snapshot[0]));

            // A stop time of -10 is expected to fall before the start time, as the failing units
            // message below states.
            growth.getExperiments().get(0).getModelTimeProperties().setFinalTime(-10);
            // Without implements Serializable, Route is listed by the snapshot check.
            route.setText("public class Route {}"); //$NON-NLS-1$
            assertArrayEquals(new String[] {ActionLabels.checkUnitsTitle,
                "The experiments of model Growth disagree with its time units (" + growth.getTimeUnits() + "):\n" //$NON-NLS-1$ //$NON-NLS-2$
                        + "Simulation: the stop time comes before the start time"}, report(units[0])); //$NON-NLS-1$
            assertArrayEquals(new String[] {ActionLabels.checkSnapshotTitle,
                "Model Growth cannot be saved in snapshots: these Java classes are not Serializable:\nRoute"}, //$NON-NLS-1$
                    report(snapshot[0]));
        });
    }
}
