/*
 * Runs NewExperimentAction in a workbench while Dialogs answers the wizard it opens. For each
 * experiment type, create registers an answer that names the experiment, picks the type, lets the
 * test fill the remaining pages and presses Finish. The test then reads back the experiment that
 * the action appended to the model. The single test builds the model once and runs the three
 * groups in order, so each experiment is created in a model that already holds the earlier ones.
 * The licence answer is registered once around all of them, and create catches the
 * ClassCastException with which the action stops after adding each experiment.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.ExperimentTypeSelection.Type;
import com.xj.miremex.actions.createnew.NewExperimentAction;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.xj.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new experiment action's wizard: each type it offers builds its experiment from its pages,
 * and the action adds it to a model whose agent type has the parameters speed (a double) and
 * count (an int), and which has a simulation (final time 50, never stopping) to copy the model
 * time from. The model tree, which the action then opens to select the experiment, stops at its
 * licence check.
 */
@RunWith(InEquinox.class)
public class ExperimentWizardTest {

    private final Model model = new Model();
    private final ActiveObjectClass main = new ActiveObjectClass();
    /**
     * Kept in fields so that valueOf and the checks can compare parameter values by identity.
     */
    private Parameter speed;
    private Parameter count;
    private NewExperimentAction action;

    @Test
    public void eachTypeBuildsItsExperiment() throws Throwable {
        main.setName("Main");
        model.addModelElement(main);
        // The parameters are added in this order, so speed is the first row in the parameter grids
        // and tables and count the second.
        speed = parameter("speed", "double", "2.5");
        count = parameter("count", "int", "3");
        SimulationExperiment base = new SimulationExperiment();
        base.setName("base");
        base.setActiveObjectClass(main);
        base.getModelTimeProperties().setFinalTime(50);
        // The base simulation supplies the model time that the new experiments copy.
        base.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_NEVER);
        model.addModelElement(base);
        // The model is added to the workspace, where the action looks for it.
        MiremexWorkspace.getWorkspace().addModelElement(model);
        Workbenches.run(() -> {
            action = new NewExperimentAction();
            // The action is created and given the model inside the block run by Workbenches.run.
            Workbenches.select(action, model);
            // Stays registered while all six experiments are created, and is closed with done at
            // the end.
            Dialogs licence = Dialogs.refuseLicence();
            simulationVariationAndOptimization();
            calibrationAndCompareRuns();
            monteCarloAndSensitivity();
            licence.done();
        });
    }

    private void simulationVariationAndOptimization() throws Throwable {
        // simulation: finishes from the first page and copies the whole model time of the base
        SimulationExperiment simulation = (SimulationExperiment) create(Type.SIMULATION, "sim", shell -> { });
        assertSame(main, simulation.getActiveObjectClass());
        assertEquals(50, simulation.getModelTimeProperties().getFinalTime(), 0);
        assertSame(StopOptionsEnum.STOP_NEVER, simulation.getModelTimeProperties().getStopOption());

        // parameter variation: every parameter fixed at its default; a run that never stops is
        // not copied from a simulation
        ParamVariationExperiment variation = (ParamVariationExperiment) create(Type.PARAM_VARIATION, "variation", shell -> { });
        assertEquals(2, variation.getParamValues().size());
        assertSame(RangeVariationParamTypeEnum.FIXED, valueOf(variation, speed).getType());
        assertEquals("2.5", valueOf(variation, speed).getExpression());
        // The stop option is not copied: the base never stops, but the variation stops at its
        // time.
        assertSame(StopOptionsEnum.STOP_AT_TIME, variation.getModelTimeProperties().getStopOption());

        // optimization: every parameter fixed at its default
        OptimizationExperiment optimization = (OptimizationExperiment) create(Type.OPTIMIZATION, "optimization", shell -> { });
        assertEquals(2, optimization.getParamValues().size());
        // Nothing on a later page was changed, so every parameter keeps the fixed type.
        for (OptimizationExperimentParamValue value : optimization.getParamValues()) {
            assertSame(OptimizationParamTypeEnum.FIXED, value.getType());
        }
    }

    private void calibrationAndCompareRuns() throws Throwable {
        // calibration: the parameters and targets of its page
        OptimizationExperiment calibration = (OptimizationExperiment) create(Type.CALIBRATION, "calibration", shell -> {
            // Finish is unavailable on the first page until the calibration page has been filled.
            assertFalse(page(shell).getWizard().canFinish());
            // On the next page the first grid holds the parameters and the second grid the
            // targets.
            List<Grid> grids = Controls.all(next(shell).getControl(), Grid.class);
            // Column 2 of row 0, the row of speed, gets the value 4.5.
            grids.get(0).getItem(0).setText(2, "4.5");
            GridItem target = grids.get(1).getItem(0);
            target.setText(0, "fit");
            target.setText(1, UILabelsProvider.getLabelByCalibrationType(Calibration.CalibrationType.PRIMARY));
            target.setText(2, "speed");
            target.setText(3, "data");
            // The weight typed as 2.0 is read back as the double 2.0.
            target.setText(4, "2.0");
            new GridItem(grids.get(1), SWT.NONE);
        });
        assertEquals("fit", calibration.getCalibrations().get(0).getName());
        assertEquals(2.0, calibration.getCalibrations().get(0).getWeight(), 0);
        assertEquals(2, calibration.getParamValues().size());
        for (OptimizationExperimentParamValue value : calibration.getParamValues()) {
            // Only speed was given a value; count keeps an empty string.
            assertEquals(value.getParameter() == speed ? "4.5" : "", value.getValue());
        }
        assertEquals(50, calibration.getModelTimeProperties().getFinalTime(), 0);

        // compare runs: the parameters moved to the right; none leads nowhere
        CompareRunsExperiment compare = (CompareRunsExperiment) create(Type.COMPARE_RUNS, "compare", shell -> {
            CompareParamsPage page = (CompareParamsPage) next(shell);
            // Next stays closed while no parameter has been moved to the right.
            assertFalse(page.canFlipToNextPage());
            org.eclipse.swt.widgets.List available = Controls.all(page.getControl(), org.eclipse.swt.widgets.List.class).get(0);
            available.select(Arrays.asList(available.getItems()).indexOf("speed"));
            // The page's first Button moves the selected item, here speed, across.
            Controls.all(page.getControl(), Button.class).get(0).notifyListeners(SWT.Selection, new Event());
            assertTrue(next(shell) instanceof CompareRunsResultPage);
        });
        assertEquals(Arrays.asList(speed), compare.getParameters());
        assertSame(main, compare.getActiveObjectClass());
    }

    private void monteCarloAndSensitivity() throws Throwable {
        // Monte Carlo: its run count, with the values given; zero runs build no experiment
        ParamVariationExperiment monteCarlo = (ParamVariationExperiment) create(Type.MONTE_CARLO, "monteCarlo", shell -> {
            IWizardPage page = next(shell);
            Text runs = Controls.all(page.getControl(), Text.class).get(0);
            // Zero runs leaves the page open; pressing Finish then throws IllegalArgumentException
            // and builds nothing. The runs are then set to 25 before create presses Finish again.
            type(runs, "0");
            // Column 1 of row 0, the row of speed, holds a free-form expression.
            Controls.all(page.getControl(), Grid.class).get(0).getItem(0).setText(1, "uniform(1, 2)");
            next(shell);
            assertThrows(IllegalArgumentException.class, () -> press(shell, IDialogConstants.FINISH_LABEL));
            type(runs, "25");
        });
        assertEquals(25, monteCarlo.getReplications());
        // Only speed was given a value, so count is not among the parameter values.
        assertEquals(1, monteCarlo.getParamValues().size());
        assertSame(RangeVariationParamTypeEnum.FREEFORM, valueOf(monteCarlo, speed).getType());
        assertEquals("uniform(1, 2)", valueOf(monteCarlo, speed).getExpression());

        // sensitivity: the checked parameters vary over the range; a minimum above the maximum,
        // or nothing checked, leads nowhere
        ParamVariationExperiment sensitivity = (ParamVariationExperiment) create(Type.SENSITIVITY_ANALYSiS, "sensitivity", shell -> {
            VariationPage page = (VariationPage) next(shell);
            List<Text> texts = Controls.all(page.getControl(), Text.class);
            // The three fields are from, to and step; a minimum of 5 above a maximum of 1 keeps
            // Next closed.
            type(texts.get(0), "5");
            type(texts.get(1), "1");
            type(texts.get(2), "1");
            assertFalse(page.canFlipToNextPage());
            type(texts.get(0), "1");
            type(texts.get(1), "5");
            // From 1 to 5 with a step of 1, the page counts 5 steps.
            assertEquals(5, page.getStepCount().intValue());
            OptimizationPage varied = (OptimizationPage) next(shell);
            // Finish stays closed until a parameter is checked; row 0, speed, is then checked.
            assertFalse(varied.getWizard().canFinish());
            Controls.all(varied.getControl(), Table.class).get(0).getItem(0).setChecked(true);
        });
        RangeVariationParamValue range = valueOf(sensitivity, speed);
        assertSame(RangeVariationParamTypeEnum.RANGE, range.getType());
        assertEquals("1", range.getFrom());
        assertEquals("5", range.getTo());
        assertEquals(1.0, Double.parseDouble(range.getStep()), 0);
        // The unchecked count stays fixed at its default value, 3.
        assertSame(RangeVariationParamTypeEnum.FIXED, valueOf(sensitivity, count).getType());
        assertEquals("3", valueOf(sensitivity, count).getExpression());
    }

    /**
     * Runs the action: the user names the experiment, picks its type, fills its pages and
     * finishes. Returns the experiment that the action added to the model.
     */
    private Experiment create(Type type, String name, Dialogs.Answer pages) throws Throwable {
        // The new experiment is appended, so its index is the count taken before the action runs.
        int experiments = model.getExperiments().size();
        // The answer applies to the shell whose data is a WizardDialog, which is the wizard opened
        // by the action.
        Dialogs wizard = Dialogs.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
            ExperimentTypePage typePage = (ExperimentTypePage) page(shell);
            typePage.getSelection().getNameText().setText(name);
            // Every radio is set and notified, and only the one whose label matches the type is
            // selected, so the group stays consistent.
            for (Button radio : Controls.all((Control) typePage.getSelection(), Button.class)) {
                radio.setSelection(radio.getText().equals(type.getLabel()));
                radio.notifyListeners(SWT.Selection, new Event());
            }
            assertSame(type, typePage.getSelection().getType());
            // The test's page work runs before Finish, and its assertions fail inside the answer.
            pages.accept(shell);
            press(shell, IDialogConstants.FINISH_LABEL);
        });
        try {
            action.run();
        } catch (ClassCastException stop) {
            // the model tree, opened to select the experiment, stops at its licence check
        }
        // Closes the wizard answer before the new experiment is checked.
        wizard.done();
        assertEquals(experiments + 1, model.getExperiments().size());
        Experiment experiment = model.getExperiments().get(experiments);
        assertEquals(name, experiment.getName());
        return experiment;
    }

    /**
     * Adds the parameter to Main, so the order of the calls sets the order of the rows.
     */
    private Parameter parameter(String name, String type, String value) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType(type);
        parameter.setDefaultValue(value);
        main.addModelElement(parameter);
        return parameter;
    }

    private static IWizardPage page(Shell shell) {
        return ((WizardDialog) shell.getData()).getCurrentPage();
    }

    private static IWizardPage next(Shell shell) {
        press(shell, IDialogConstants.NEXT_LABEL);
        return page(shell);
    }

    /** Presses the dialog's button once the dialog has taken in what was typed. */
    private static void press(Shell shell, String label) {
        ((WizardDialog) shell.getData()).updateButtons();
        // Dialogs.press runs after updateButtons has refreshed the buttons' state from the pages.
        Dialogs.press(shell, label);
    }

    private static void type(Text text, String value) {
        text.setText(value);
        // FocusOut makes the field apply its text, as happens when the user leaves the field.
        text.notifyListeners(SWT.FocusOut, new Event());
    }

    /**
     * Matches parameter values by identity and returns null when the parameter has none.
     */
    private RangeVariationParamValue valueOf(ParamVariationExperiment experiment, Parameter parameter) {
        for (RangeVariationParamValue value : experiment.getParamValues()) {
            if (value.getParameter() == parameter) {
                return value;
            }
        }
        return null;
    }
}
