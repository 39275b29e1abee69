/*
 * Opens the Growth example, puts the engine's bundle on the model's class path and generates its
 * sources. Inside a workbench window it then shows the model's first parameter in the Properties
 * view and focuses its default-value field, which enables the code wizard action. Checks on the
 * dialog are queued before the action runs and poll until the title matches. They pick Normal, see
 * that a negative sigma disables OK and shows the chart error, set mean 5 and sigma 2, find the
 * bar colour in the printed chart, and press OK. Afterwards the parameter and its field both hold
 * normal(5.0, 2.0).
 */
package com.xj.miremex.actions.code_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.Controls;
import com.miremex.ui.UiMessages;
import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.engine.Utilities;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.objectmodel.elements.ClassPathEntry;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.FrameworkUtil;

/**
 * The code wizard, opened on a parameter's default value edited in the Properties view, offers the
 * engine's random distributions; the one picked, with its parameters set, is drawn as a histogram,
 * and its call is written into the parameter.
 */
@RunWith(InEquinox.class)
public class CodeWizardActionTest {

    /** The colour of the histogram's bars. */
    private static final RGB BARS = new RGB(0x76, 0xA5, 0xC9);

    /** The text field of the distribution parameter with the name. */
    private static Text parameterField(Shell shell, String name) {
        // The field is found through its label, which reads the name plus a colon; the first Text
        // under the label's parent is taken.
        Label label = Controls.find(shell, Label.class, l -> l.getText().equals(name + ":")); //$NON-NLS-1$
        return Controls.find(label.getParent(), Text.class, t -> true);
    }

    /**
     * Prints the chart into an offscreen image of its own size and scans every pixel for the bar
     * colour, returning true at the first match.
     */
    private static boolean drawsBars(Control chart) {
        Image image = new Image(chart.getDisplay(), chart.getSize().x, chart.getSize().y);
        GC gc = new GC(image);
        chart.print(gc);
        gc.dispose();
        ImageData data = image.getImageData();
        // The image is disposed once its ImageData is taken; the scan reads only that data.
        image.dispose();
        for (int x = 0; x < data.width; x++) {
            for (int y = 0; y < data.height; y++) {
                // The pixel value is mapped through the palette to an RGB so it can be compared
                // with BARS.
                if (data.palette.getRGB(data.getPixel(x, y)).equals(BARS)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aDistributionPickedIsDrawnAndWrittenIntoTheParameter() throws Throwable {
        OpenExampleAction.openExample(ExamplesPlugIn.PLUGIN_ID, "examples/SD", "Growth").join(); //$NON-NLS-1$ //$NON-NLS-2$
        Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        // The first child of the first class is the parameter whose default value the wizard
        // rewrites.
        final Parameter parameter = (Parameter) growth.getActiveObjectClasses().get(0).getChildren().get(0);
        // the engine on the model's class path, as the engine's jars are
        growth.getClassPathEntries().add(new ClassPathEntry(
                FileLocator.getBundleFile(FrameworkUtil.getBundle(Utilities.class)).getAbsolutePath(), true, false));
        growth.getSourceManager().generateAllSources(null, false, null);

        final CodeWizardAction[] action = new CodeWizardAction[1];
        Workbenches.run(window -> action[0] = new CodeWizardAction(window), () -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            ElementsView.show(parameter);
            PropertySheet sheet = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET);
            StyledText field = Controls.find(sheet.getCurrentPage().getControl(), StyledText.class,
                    t -> t.getText().equals(parameter.getDefaultValue()));
            // Before the field has focus the action is disabled.
            assertFalse(action[0].isEnabled());
            field.forceFocus();
            final Display display = window.getShell().getDisplay();
            // Pending events are dispatched until none are left, so the focus change reaches the
            // action before its state is checked.
            while (display.readAndDispatch()) {
                // the focus arrives
            }
            field.selectAll();
            // With focus and the text selected, the action turns on.
            assertTrue(action[0].isEnabled());

            final Throwable[] failure = new Throwable[1];
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    Shell dialog = display.getActiveShell();
                    // Polls every 100 ms until the active shell bears the wizard's title; the
                    // dialog only opens once run below is called.
                    if (dialog == null || !ActionLabels.codeWizardDialogTitle.equals(dialog.getText())) {
                        display.timerExec(100, this);
                        return;
                    }
                    try {
                        Tree tree = Controls.find(dialog, Tree.class, t -> true);
                        TreeItem normal = null;
                        for (TreeItem item : tree.getItems()) {
                            // The loop keeps the last item labelled Normal, and leaves null if
                            // there is none.
                            normal = "Normal".equals(item.getText()) ? item : normal; //$NON-NLS-1$
                        }
                        tree.setSelection(normal);
                        Event selection = new Event();
                        selection.item = normal;
                        // setSelection fires no event, so Selection is sent by hand for the dialog
                        // to show Normal's parameters.
                        tree.notifyListeners(SWT.Selection, selection);
                        Button ok = Controls.find(dialog, Button.class, b -> IDialogConstants.OK_LABEL.equals(b.getText()));
                        Label message = Controls.find(dialog, Label.class, l -> UiMessages.chartErrorMessage.equals(l.getText()));

                        // A negative sigma is rejected: OK turns off and the chart error label
                        // shows.
                        parameterField(dialog, "sigma").setText("-1"); //$NON-NLS-1$ //$NON-NLS-2$
                        assertFalse(ok.isEnabled());
                        assertTrue(message.getVisible());

                        parameterField(dialog, "mean").setText("5"); //$NON-NLS-1$ //$NON-NLS-2$
                        parameterField(dialog, "sigma").setText("2"); //$NON-NLS-1$ //$NON-NLS-2$
                        assertTrue(ok.isEnabled());
                        assertFalse(message.getVisible());
                        // With mean 5 and sigma 2 valid, the error label's parent is printed and
                        // must show bars.
                        assertTrue(drawsBars(message.getParent()));
                        ok.notifyListeners(SWT.Selection, new Event());
                    } catch (Throwable t) {
                        // The dialog is closed only on failure, so run can return and the failure
                        // is rethrown below.
                        failure[0] = t;
                        dialog.close();
                    }
                }
            });
            action[0].run();
            if (failure[0] != null) {
                throw failure[0];
            }

            // The call holds the values as doubles: mean 5 and sigma 2 become 5.0 and 2.0.
            assertEquals("normal(5.0, 2.0)", parameter.getDefaultValue()); //$NON-NLS-1$
            // The Properties field shows the new value too.
            assertEquals("normal(5.0, 2.0)", field.getText()); //$NON-NLS-1$
        });
    }
}
