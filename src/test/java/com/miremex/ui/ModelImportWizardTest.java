/*
 * Copies an .mdl resource from next to this class into a temporary folder, parses it with the
 * parse job, and opens the import wizard in a non-blocking WizardDialog subclass whose next and
 * finish run the same handlers as the buttons. The name page's folder is pointed at the temporary
 * folder, so the model file and log land there. The first test checks the model's stocks, flows,
 * auxiliaries, parameters, positions and connections, and the log written beside it. The second
 * answers the error dialog from a display timer and checks that no model file is made.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.model.MDLParseJob;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.Link;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The Vensim import, as a user runs it: the .mdl file is read, the wizard's options are left as
 * they are, a folder is chosen on the target page, and Finish makes the model.
 */
@RunWith(InEquinox.class)
public class ModelImportWizardTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void stocksFlowsAndAuxiliariesAreImportedAndTheLogIsWritten() throws Exception {
        ImportDialog dialog = openWizard("population.mdl");
        ModelImportWizard wizard = dialog.wizard;
        // The wizard cannot finish on its first page; it can once Next has moved past it.
        assertFalse(wizard.canFinish());
        dialog.next();
        // The wizard was given "population", taken from the file name, and reports "population1".
        assertEquals("population1", wizard.getName());
        assertTrue(wizard.canFinish());
        dialog.finish();

        Model model = wizard.getModel();
        assertEquals("population1", model.getName());
        assertTrue(new File(wizard.getPath()).isFile());
        // All imported elements are looked up in the model's first active object class.
        ActiveObjectClass main = model.getActiveObjectClasses().get(0);
        DynamicVariable population = main.getStockVariables().get(0);
        assertEquals(List.of("Population"), names(main.getStockVariables()));
        assertEquals("initialPopulation", population.getFormula());
        // A delta of 0 means the coordinates must match exactly.
        assertEquals(400, population.getX(), 0);
        assertEquals(200, population.getY(), 0);
        assertEquals(List.of("births", "deaths"), names(main.getFlows()));
        // Index 1 is deaths, by the order checked on the line above.
        assertEquals("Population / averageLifetime", main.getFlows().get(1).getFormula());
        // SAVEPER lands among the auxiliaries, while FINALTIME, INITIALTIME and TIMESTEP are among
        // the parameters.
        assertEquals(List.of("birthRate", "crowdingEffect", "SAVEPER"), names(main.getAuxVariables()));
        assertEquals("max(0, 1 - Population / carryingCapacity)", main.getAuxVariables().get(1).getFormula());
        assertEquals(List.of("normalBirthRate", "averageLifetime", "carryingCapacity", "initialPopulation",
                "FINALTIME", "INITIALTIME", "TIMESTEP"), names(main.getParameters()));
        // Every flow-stock connection must target the one stock; the source names are kept in
        // child order.
        List<String> flowsOfPopulation = new ArrayList<String>();
        boolean birthRateLinkedToBirths = false;
        for (AbstractModelElement element : main.getChildren()) {
            if (element instanceof FlowStockDependenceConnection) {
                FlowStockDependenceConnection connection = (FlowStockDependenceConnection) element;
                assertEquals(population, connection.getTarget());
                flowsOfPopulation.add(connection.getSource().getName());
            }
            if (element instanceof Link) {
                Link link = (Link) element;
                // Identity comparison against auxiliary 0 (birthRate) and flow 0 (births), or-ed
                // in so that any one matching link is enough.
                birthRateLinkedToBirths |= link.getSource() == main.getAuxVariables().get(0)
                        && link.getTarget() == main.getFlows().get(0);
            }
        }
        assertEquals(List.of("births", "deaths"), flowsOfPopulation);
        assertTrue(birthRateLinkedToBirths);

        // Nothing is left to report, yet the log file below is still written.
        assertTrue(wizard.getConversionLog().isEmpty());
        List<String> log = Files.readAllLines(new File(model.getModelFolder(), "population1.log").toPath(),
                StandardCharsets.UTF_8);
        // The first line ends with the path of the model file made. The counts on the second line
        // match the list sizes asserted above: 1, 2, 3 and 7.
        assertTrue(log.get(0).endsWith(" -> " + wizard.getPath()));
        assertEquals("1 stocks, 2 flows, 3 auxiliaries, 7 parameters, 0 dimensions", log.get(1));
    }

    @Test
    public void anEquationThatDoesNotParseIsReportedAndNoModelIsMade() throws Exception {
        ImportDialog dialog = openWizard("unbalanced.mdl");
        dialog.next();
        List<String> errorTexts = new ArrayList<String>();
        // Scheduled before Finish, so the timer is already pending when Finish opens the error
        // dialog.
        closeErrorDialog(errorTexts);
        dialog.finish();

        // The title comes first, since closeErrorDialog adds it before the labels.
        assertEquals(UiMessages.importErrorTitle, errorTexts.get(0));
        assertTrue(errorTexts.toString(), errorTexts.stream().anyMatch(
                text -> text.contains("line 8: the equation of births does not parse: Unexpected end")));
        assertNull(dialog.wizard.getModel());
        // The failed import leaves no file at the path the model would have had.
        assertFalse(new File(dialog.wizard.getPath()).exists());
    }

    /**
     * Reads the file as the import action does, and opens the wizard on it with the models going
     * to the temporary folder.
     */
    private ImportDialog openWizard(String mdlFile) throws Exception {
        File mdl = folder.newFile(mdlFile);
        // The resource is looked up relative to this class's package, under the same name as the
        // copy.
        try (InputStream in = getClass().getResourceAsStream(mdlFile)) {
            Files.write(mdl.toPath(), in.readAllBytes());
        }
        MDLParseJob job = new MDLParseJob(mdl.getPath());
        // The parse runs on the test thread and completes before the wizard is built on its
        // loader.
        job.run(new NullProgressMonitor());
        // The last argument is the file name without ".mdl", for example "population" from
        // "population.mdl".
        ModelImportWizard wizard = new ModelImportWizard(job.getLoader(), MiremexWorkspace.getWorkspace(), mdl.getPath(),
                mdlFile.replace(".mdl", ""));
        ImportDialog dialog = new ImportDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The dialog opens on the import options page, which the tests leave as it is.
        assertTrue(dialog.getCurrentPage() instanceof VensimImportPage);
        // Only the name page's control takes the folder; the other pages are skipped.
        for (org.eclipse.jface.wizard.IWizardPage page : wizard.getPages()) {
            if (page instanceof ModelNamePage3) {
                ((ModelSettingsControl) page.getControl()).setFolder(folder.getRoot().getPath());
            }
        }
        return dialog;
    }

    /**
     * Once the error dialog opens, takes its title and the texts of its labels, and closes it.
     */
    private static void closeErrorDialog(List<String> texts) {
        Display display = Display.getDefault();
        // Polls every 50 ms on the UI thread, rescheduling itself until a shell with the error
        // title shows.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (UiMessages.importErrorTitle.equals(open.getText())) {
                        texts.add(open.getText());
                        collectLabels(open, texts);
                        // Closing and returning ends the polling; the error dialog is answered
                        // only once.
                        open.close();
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    private static void collectLabels(Control control, List<String> texts) {
        // Labels are collected and composites are searched recursively; any other control is
        // ignored. A Shell is a Composite, so the dialog's labels are all reached.
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        } else if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                collectLabels(child, texts);
            }
        }
    }

    /**
     * Names are kept in list order, so the assertions check both the members and their order.
     */
    private static List<String> names(List<? extends AbstractModelElement> elements) {
        List<String> names = new ArrayList<String>();
        for (AbstractModelElement element : elements) {
            names.add(element.getName());
        }
        return names;
    }

    /**
     * The wizard dialog, with its Next and Finish buttons pressed as a user would.
     */
    private static final class ImportDialog extends WizardDialog {

        /**
         * Kept so the tests can reach the wizard.
         */
        final ModelImportWizard wizard;

        ImportDialog(Shell parent, ModelImportWizard wizard) {
            super(parent, wizard);
            this.wizard = wizard;
        }

        void next() {
            // nextPressed and finishPressed are protected in WizardDialog; this subclass exposes
            // them so the tests take the same path as a button press.
            nextPressed();
        }

        void finish() {
            finishPressed();
        }
    }
}
