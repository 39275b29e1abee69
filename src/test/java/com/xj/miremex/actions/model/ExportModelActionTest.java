package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miremex.ui.LicenceDialogs;
import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The export of a model to a folder, made and wired as the action bar makes it: on the sample
 * model, its wizard's page asks for the licence and stops at the licence dialog, which the test
 * leaves by its first button, each time it comes.
 */
@RunWith(InEquinox.class)
public class ExportModelActionTest {

    @Test
    public void theExportStopsAtTheLicenceDialog() throws Throwable {
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        final Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        final ExportModelAction[] action = new ExportModelAction[1];
        Workbenches.run(window -> {
            action[0] = new ExportModelAction(window, true);
            window.getSelectionService().addSelectionListener(action[0]);
        }, () -> {
            ElementsView.show(growth);
            assertTrue(action[0].isEnabled());
            final Display display = Display.getCurrent();
            LicenceDialogs licence = LicenceDialogs.answer(display);
            try {
                action[0].run();
                fail("passed the licence check"); //$NON-NLS-1$
            } catch (IllegalStateException refused) {
                // the licence dialog's exit, at the packed name of what it calls
            }
            licence.stop();
            assertEquals(2, licence.answered());
            for (Shell shell : display.getShells()) {
                if (shell.getData() instanceof WizardDialog) {
                    shell.close();
                }
            }
        });
    }
}
