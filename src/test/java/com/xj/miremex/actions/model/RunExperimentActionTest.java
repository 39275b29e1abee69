/*
 * Checks that running an experiment goes through a build that stops on compile errors. The test
 * opens the Growth example and breaks a function of its first agent type with an undefined name.
 * It then runs RunExperimentAction in the workbench: nothing runs, Stop stays disabled, the
 * function carries one error indicator naming the undefined identifier, and the Problems view is
 * open. With the body restored, the same action starts the run, the indicator is cleared and Stop
 * is enabled, and running Stop ends the run. Events are pumped after every action because the
 * results arrive through the display's queue.
 */
package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Run builds the model first: a model whose code does not compile is not run, and the problem is
 * shown; once the code is mended, Run starts the experiment and Stop ends it.
 */
@RunWith(InEquinox.class)
public class RunExperimentActionTest {

    /**
     * Drains the current thread's event queue and returns once readAndDispatch reports nothing
     * pending. Display.getCurrent is null off a UI thread, so this is only called inside the
     * workbench callback.
     */
    private static void dispatch() {
        while (Display.getCurrent().readAndDispatch()) {
            // the build's report and the stop action's state arrive
        }
    }

    @Test
    public void aModelWithACompileErrorDoesNotRunUntilItsCodeIsMended() throws Throwable {
        // join waits until the example has finished opening, so the workspace holds the Growth
        // model when the next line reads it.
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final ActiveObjectClass main = growth.getActiveObjectClasses().get(0);
        // Index 2 of Main's children is cast to Function, so the test depends on the example
        // keeping its grow function in that position.
        final Function grow = (Function) main.getChildren().get(2);
        grow.setBody("population += population * undefinedRate;"); //$NON-NLS-1$

        // One-element arrays let the first lambda hand the actions to the second, because lambdas
        // capture only effectively final locals.
        final RunExperimentAction[] run = new RunExperimentAction[1];
        final StopAction[] stop = new StopAction[1];
        Workbenches.run(window -> {
            run[0] = new RunExperimentAction(window);
            stop[0] = new StopAction(window);
        }, () -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            Workbenches.giveStatusLine(window);

            IWorkbenchPage page = window.getActivePage();
            // The view showing Main is kept so that it can be brought back to the front after the
            // Problems view opens.
            ElementsView view = ElementsView.show(main);

            // The first run must stop at the build: nothing is running, Stop is disabled, and grow
            // has exactly one ERROR indicator whose message names undefinedRate.
            run[0].run();
            dispatch();
            assertFalse(RunExperimentAction.isRunning());
            assertFalse(stop[0].isEnabled());
            List<Indicator> problems = new ArrayList<Indicator>(grow.getIndicators(false));
            assertEquals(1, problems.size());
            assertEquals(IndicatorTypeEnum.ERROR, problems.get(0).getType());
            assertTrue(problems.get(0).getMessage(), problems.get(0).getMessage().contains("undefinedRate")); //$NON-NLS-1$
            // findView returns null for a view that is not open, so this asserts that the failed
            // build opened the Problems view.
            assertNotNull(page.findView("com.xj.miremex.views.problem.ProblemView")); //$NON-NLS-1$

            grow.setBody("population += population * growthRate;"); //$NON-NLS-1$
            // the Problems view came to the front; the model is selected again
            page.activate(view);
            // The same action instance runs again; the body now compiles, so the experiment starts
            // and the earlier indicator is gone.
            run[0].run();
            dispatch();
            assertTrue(RunExperimentAction.isRunning());
            assertTrue(grow.getIndicators(false).isEmpty());
            assertTrue(stop[0].isEnabled());

            // Stop ends the run, and both flags return to the state they had after the failed run.
            stop[0].run();
            dispatch();
            assertFalse(RunExperimentAction.isRunning());
            assertFalse(stop[0].isEnabled());
        });
    }
}
