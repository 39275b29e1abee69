/*
 * Checks that ShowInGEAction, with the first agent type of the Growth example selected, opens that
 * type in a graphical editor. It then checks that ModelTreeView.centeredElementInGE makes the
 * type's first child the selection in that editor. The editor is found through an
 * ElementContainerEditorInput built for the same container, so the lookup depends on such inputs
 * comparing equal.
 */
package com.xj.miremex.actions.showin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.graphicaleditor.GraphicalEditor;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.support.ElementContainerEditorInput;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.views.modeltree.ModelTreeView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An agent type selected in the model tree is shown in its graphical editor, and an element of it
 * is then shown there, selected.
 */
@RunWith(InEquinox.class)
public class ShowInGEActionTest {

    @Test
    public void anAgentTypeAndThenItsElementAreShownInTheGraphicalEditor() throws Throwable {
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final ActiveObjectClass main = growth.getActiveObjectClasses().get(0);
        // Index 0 of Main's children is cast to a graphical element, so the test depends on the
        // example's first child being one.
        final AbstractGraphicalElement parameter = (AbstractGraphicalElement) main.getChildren().get(0);

        Workbenches.run(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            ShowInGEAction action = new ShowInGEAction();
            Workbenches.select(action, main);
            assertTrue(action.isEnabled());
            action.run();
            // findEditor returns null when no open editor has an equal input, and that would fail
            // the test at getSelectedElement below.
            GraphicalEditor editor = (GraphicalEditor) page.findEditor(new ElementContainerEditorInput(main, null));

            // The element is shown through the model tree's static helper, not the action, and
            // must become the selection of the editor that is already open.
            ModelTreeView.centeredElementInGE(parameter, true);
            assertSame(parameter, editor.getSelectedElement());
        });
    }
}
