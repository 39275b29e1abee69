/*
 * Opens the Growth sample, adds a capacity parameter and gives a function a body whose name does
 * not match it, then builds through BuildAction. It checks the generated source and the Problems
 * view's rows. The rows are read by pumping the display for a fixed time and then reading the
 * view's private table by reflection. Between the two builds, the view's toolbar filter is
 * switched on with the parameter selected and then off again.
 */
package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.views.problem.ProblemView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Model | Build: the generated class holds the parameter added to the model; the Problems view
 * lists the compile error of a function, and no longer once its code is mended and built again.
 */
@RunWith(InEquinox.class)
public class BuildActionTest {

    /** The rows of the Problems view, message and location, once its refresh has come. */
    private static List<String> problems(ProblemView view) throws Exception {
        // Pumps events for a full two seconds, whether or not work is queued, so that pending view
        // refreshes get to run; it sleeps 20 ms whenever the queue is empty.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // Reads the private field by name, so renaming that field in ProblemView breaks this
        // helper.
        Field table = ProblemView.class.getDeclaredField("table"); //$NON-NLS-1$
        table.setAccessible(true);
        List<String> rows = new ArrayList<String>();
        for (TableItem item : ((Table) table.get(view)).getItems()) {
            // Row text is column 1, " @ ", then column 2, for example a message about capacty
            // followed by " @ Growth/Main/grow - " and the rest of the location.
            rows.add(item.getText(1) + " @ " + item.getText(2)); //$NON-NLS-1$
        }
        return rows;
    }

    private static Action filterAction(ProblemView view) {
        for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
            // The filter is found by its class's simple name among the toolbar's action items; if
            // none matches, the AssertionError fails the test.
            if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getClass().getSimpleName().equals("FilterAction")) { //$NON-NLS-1$
                return (Action) ((ActionContributionItem) item).getAction();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void theProblemsViewListsAFunctionsCompileErrorUntilItIsMended() throws Throwable {
        // join waits for the example to finish opening before the workspace is read.
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        // Takes the first model the workspace yields, which is only the sample if no other model
        // is open.
        Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final ActiveObjectClass main = growth.getActiveObjectClasses().get(0);
        // The child at index 2 of the sample's first class is cast to Function, so the sample's
        // element order matters.
        final Function grow = (Function) main.getChildren().get(2);
        Parameter capacity = new Parameter();
        capacity.setName("capacity"); //$NON-NLS-1$
        capacity.setType("double"); //$NON-NLS-1$
        capacity.setDefaultValue("1000"); //$NON-NLS-1$
        main.addModelElement(capacity);
        // The body names capacty, not capacity, so the build is expected to report exactly one
        // compile error inside grow.
        grow.setBody("population += growthRate * (1 - population / capacty);"); //$NON-NLS-1$

        final BuildAction[] build = new BuildAction[1];
        Workbenches.run(window -> {
            build[0] = new BuildAction(window);
            // Registering the action as a selection listener is what lets it see the selected
            // model and become enabled.
            window.getSelectionService().addSelectionListener(build[0]);
        }, () -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            Workbenches.giveStatusLine(window);

            IWorkbenchPage page = window.getActivePage();
            ElementsView elements = ElementsView.show(main);
            assertTrue(build[0].isEnabled());
            build[0].run();

            try (InputStream in = main.getJavaResource(1).getSourceFile().getContents()) {
                String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(source, source.matches("(?s).* double capacity = /\\*<<\\d+:Default Value\\*/\\(1000\\).*")); //$NON-NLS-1$
            }
            ProblemView view = (ProblemView) page.findView("com.xj.miremex.views.problem.ProblemView"); //$NON-NLS-1$
            List<String> rows = problems(view);
            assertEquals(rows.toString(), 1, rows.size());
            assertTrue(rows.get(0), rows.get(0).matches(".*capacty.* @ Growth/Main/grow - .*")); //$NON-NLS-1$
            // filtered, the view lists the problems of what is selected when the filter comes on
            ElementsView.show(capacity);
            Action filter = filterAction(view);
            // setChecked comes before run, so the action finds the filter on, and the capacity
            // selected at that moment leaves no problem rows to list.
            filter.setChecked(true);
            filter.run();
            assertEquals(List.of(), problems(view));
            // Switched off again, with the class reselected, so the last check sees every problem
            // once more.
            filter.setChecked(false);
            filter.run();
            ElementsView.show(main);

            grow.setBody("population += growthRate * (1 - population / capacity);"); //$NON-NLS-1$
            // the Problems view came to the front; the model is selected again
            page.activate(elements);
            build[0].run();
            // After the mended body is rebuilt, the one row is gone.
            assertEquals(List.of(), problems(view));
        });
    }
}
