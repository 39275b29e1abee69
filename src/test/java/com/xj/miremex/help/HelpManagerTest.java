/*
 * The test checks that the help shown follows the selected element and the selected Properties
 * tab. It opens the Growth example and takes its first active object class and that class's first
 * child. On the workbench it registers a HelpManager as part and selection listener, then shows
 * the elements view and the Properties view. It selects the child and the General tab, flushes
 * pending events, and checks that exactly one help id was recorded.
 */
package com.xj.miremex.help;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The help shown is that of the element last selected and of the tab selected in the Properties
 * view that shows it, with the help manager registered as the workbench window does it.
 */
@RunWith(InEquinox.class)
public class HelpManagerTest {

    private static void dispatch() {
        Display display = Display.getCurrent();
        // Events are dispatched until none are left, so every listener has reacted before the
        // assertion.
        while (display.readAndDispatch()) {
            // until no event is left
        }
    }

    @Test
    public void theHelpFollowsTheElementAndTheTabOfTheProperties() throws Throwable {
        // join blocks until the example is open, so the workspace holds its model when it is read
        // next.
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final ActiveObjectClass main = growth.getActiveObjectClasses().get(0);
        final Object parameter = main.getChildren().get(0);

        Workbenches.run(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            HelpManager helpManager = new HelpManager();
            page.addPartListener(helpManager);
            window.getSelectionService().addSelectionListener(helpManager);

            ElementsView view = ElementsView.show(main, parameter);
            PropertySheet sheet = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET);
            // The elements view is activated before its selection is set, because the selection
            // service reports the active part's selection to its listeners.
            page.activate(view);
            view.getViewer().setSelection(new StructuredSelection(parameter));
            ((TabbedPropertySheetPage) sheet.getCurrentPage()).setSelectedTab("com.xj.miremex.properties.GeneralTab"); //$NON-NLS-1$
            dispatch();

            // Exactly one help id was recorded for the parameter and the General tab, and nothing
            // else was shown.
            assertEquals(Arrays.asList("com.xj.miremex.core.Parameter_0"), RecordedHelp.DISPLAYED); //$NON-NLS-1$
        });
    }
}
