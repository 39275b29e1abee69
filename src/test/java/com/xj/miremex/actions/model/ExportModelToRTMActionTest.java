package com.xj.miremex.actions.model;

import static org.junit.Assert.assertTrue;

import com.miremex.ui.DialogWizardPage;
import com.miremex.ui.ExportWizardDialog;
import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The export wizard to RTM, opened from its action on a model that does not build, goes on to its
 * last page, where Cancel still closes it.
 */
@RunWith(InEquinox.class)
public class ExportModelToRTMActionTest {

    @Test
    public void theLastPageOfTheExportCanBeCancelled() throws Throwable {
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        final Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        // a model that does not build: its export ends on the last page
        ((Function) growth.getActiveObjectClasses().get(0).getChildren().get(2)).setBody("undefinedName++;"); //$NON-NLS-1$
        final ExportModelToRTMAction[] action = new ExportModelToRTMAction[1];
        final Object[] lastPage = new Object[1];
        final boolean[] cancelEnabled = new boolean[1];
        Workbenches.run(window -> {
            action[0] = new ExportModelToRTMAction(window);
            window.getSelectionService().addSelectionListener(action[0]);
        }, () -> {
            ElementsView view = (ElementsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView(ElementsView.ID);
            view.getViewer().setInput(new Object[] {growth});
            view.getViewer().setSelection(new StructuredSelection(growth));
            assertTrue(action[0].isEnabled());
            final Display display = Display.getCurrent();
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    Shell shell = display.getActiveShell();
                    if (shell == null || !(shell.getData() instanceof ExportWizardDialog)) {
                        display.timerExec(100, this);
                        return;
                    }
                    // Next while it leads on; on the last page, Cancel
                    Button button = shell.getDefaultButton();
                    if (IDialogConstants.NEXT_LABEL.equals(button.getText())) {
                        button.notifyListeners(SWT.Selection, new Event());
                        display.timerExec(100, this);
                        return;
                    }
                    lastPage[0] = ((ExportWizardDialog) shell.getData()).getCurrentPage();
                    for (Control control : button.getParent().getChildren()) {
                        if (control instanceof Button && IDialogConstants.CANCEL_LABEL.equals(((Button) control).getText())) {
                            cancelEnabled[0] = control.isEnabled();
                            control.notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                }
            });
            action[0].run();
            assertTrue(lastPage[0] instanceof DialogWizardPage);
            assertTrue(cancelEnabled[0]);
        });
    }
}
