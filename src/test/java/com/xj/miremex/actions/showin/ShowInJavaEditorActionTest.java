/*
 * Checks code completion in the Java editor opened for a function of the Growth example. The code
 * generator's event listening is switched on first; then the example is opened and built, and
 * ShowInJavaEditorAction is run on the grow function. The test asks for completions at the point
 * just after growth inside the last growthRate in the editor text, and expects one that starts
 * with growthRate.
 */
package com.xj.miremex.actions.showin;

import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.actions.model.BuildJob;
import com.xj.miremex.codegen.ModelGenerationManager;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.List;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A function's code opened in the Java editor completes a prefix of a parameter's name with that
 * parameter.
 */
@RunWith(InEquinox.class)
public class ShowInJavaEditorActionTest {

    @Test
    public void completionInAFunctionsCodeProposesTheParameter() throws Throwable {
        // the code generator follows the models from the start, as the window advisor starts it
        ModelGenerationManager.setDisableEventListening(false);
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        final Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        // its body: population += population * growthRate;
        final Function grow = (Function) growth.getActiveObjectClasses().get(0).getChildren().get(2);

        Workbenches.run(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            BuildJob.build(growth, null, false, null);
            ShowInJavaEditorAction action = new ShowInJavaEditorAction();
            Workbenches.select(action, grow);
            assertTrue(action.isEnabled());
            action.run();

            // The active editor is adapted to its text operation target and cast to SourceViewer,
            // which gives both the document text and the viewer to complete in.
            SourceViewer viewer = (SourceViewer) window.getActivePage().getActiveEditor().getAdapter(ITextOperationTarget.class);
            // lastIndexOf finds the use nearest the end, and adding the 6 characters of growth
            // puts the offset between growth and Rate; for example, a match at 100 gives offset
            // 106.
            int offset = viewer.getDocument().get().lastIndexOf("growthRate") + "growth".length(); //$NON-NLS-1$ //$NON-NLS-2$
            List<String> texts = Workbenches.completions(viewer, offset);
            // Any proposal starting with growthRate passes, so text after the name does not
            // matter, and the full list is printed if none matches.
            assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("growthRate"))); //$NON-NLS-1$
        });
    }
}
