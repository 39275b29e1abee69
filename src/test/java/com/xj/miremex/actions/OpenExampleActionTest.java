/*
 * Opens the Growth example from the examples plugin through the job OpenExampleAction returns and
 * waits for it. The workspace must then hold just that model, named Growth, whose first class's
 * first child is a parameter defaulting to 0.05 and whose first experiment runs that class. The
 * model is removed at the end so it does not stay in the shared workspace.
 */
package com.xj.miremex.actions;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The sample model that the program ships opens in the workspace.
 */
@RunWith(InEquinox.class)
public class OpenExampleActionTest {

    @Test
    public void theSampleModelOpens() throws Exception {
        OpenProjectsJob job = OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth");
        // join waits until the job is done, so the model is in the workspace before it is read.
        job.join();

        List<Model> models = new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels());
        // Exactly one model is expected, so the workspace must hold no other model when the test
        // starts.
        assertEquals(1, models.size());
        Model growth = models.get(0);
        assertEquals("Growth", growth.getName());
        ActiveObjectClass main = growth.getActiveObjectClasses().get(0);
        assertEquals("0.05", ((Parameter) main.getChildren().get(0)).getDefaultValue());
        assertEquals(main, ((Experiment) growth.getExperiments().get(0)).getActiveObjectClass());
        MiremexWorkspace.getWorkspace().removeModelElement(growth);
    }
}
