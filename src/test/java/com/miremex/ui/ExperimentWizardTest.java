package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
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
import com.xj.miremex.osgi.InEquinox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new-experiment wizard: each type it offers builds its experiment from its pages, in a model
 * whose agent type has the parameters speed (a double) and count (an int), and which has a
 * simulation (final time 50, never stopping) to copy the model time from.
 */
@RunWith(InEquinox.class)
public class ExperimentWizardTest {

    private final Shell shell = new Shell(Display.getDefault());
    private Model model;
    private ActiveObjectClass main;
    private Parameter speed;
    private Parameter count;
    private ExperimentWizard wizard;
    private ExperimentTypePage typePage;

    @Before
    public void setUp() {
        model = new Model();
        main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        speed = parameter("speed", "double", "2.5");
        count = parameter("count", "int", "3");
        SimulationExperiment base = new SimulationExperiment();
        base.setName("base");
        base.setActiveObjectClass(main);
        base.getModelTimeProperties().setFinalTime(50);
        base.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_NEVER);
        model.addModelElement(base);
        wizard = new ExperimentWizard(model);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        typePage = (ExperimentTypePage) dialog.getCurrentPage();
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    private Parameter parameter(String name, String type, String value) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType(type);
        parameter.setDefaultValue(value);
        main.addModelElement(parameter);
        return parameter;
    }

    private void choose(ExperimentTypeSelection.Type type, String name) {
        typePage.getSelection().getNameText().setText(name);
        for (Button radio : all((Control) typePage.getSelection(), Button.class)) {
            radio.setSelection(radio.getText().equals(type.getLabel()));
            radio.notifyListeners(SWT.Selection, new Event());
        }
        assertSame(type, typePage.getSelection().getType());
    }

    private static <T> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static void type(Text text, String value) {
        text.setText(value);
        text.notifyListeners(SWT.FocusOut, new Event());
    }

    private RangeVariationParamValue valueOf(ParamVariationExperiment experiment, Parameter parameter) {
        for (RangeVariationParamValue value : experiment.getParamValues()) {
            if (value.getParameter() == parameter) {
                return value;
            }
        }
        return null;
    }

    @Test
    public void eachTypeBuildsItsExperiment() {
        // simulation: finishes from the first page and copies the whole model time of the base
        choose(ExperimentTypeSelection.Type.SIMULATION, "sim");
        assertTrue(wizard.canFinish());
        assertTrue(wizard.performFinish());
        SimulationExperiment simulation = (SimulationExperiment) wizard.getCreatedElement();
        assertEquals("sim", simulation.getName());
        assertSame(main, simulation.getActiveObjectClass());
        assertEquals(50, simulation.getModelTimeProperties().getFinalTime(), 0);
        assertSame(StopOptionsEnum.STOP_NEVER, simulation.getModelTimeProperties().getStopOption());

        // parameter variation: every parameter fixed at its default; a run that never stops is
        // not copied from a simulation
        choose(ExperimentTypeSelection.Type.PARAM_VARIATION, "variation");
        assertTrue(wizard.performFinish());
        ParamVariationExperiment variation = (ParamVariationExperiment) wizard.getCreatedElement();
        assertEquals(2, variation.getParamValues().size());
        assertSame(RangeVariationParamTypeEnum.FIXED, valueOf(variation, speed).getType());
        assertEquals("2.5", valueOf(variation, speed).getExpression());
        assertEquals(50, variation.getModelTimeProperties().getFinalTime(), 0);
        assertSame(StopOptionsEnum.STOP_AT_TIME, variation.getModelTimeProperties().getStopOption());

        // optimization: every parameter fixed at its default
        choose(ExperimentTypeSelection.Type.OPTIMIZATION, "optimization");
        assertTrue(wizard.performFinish());
        OptimizationExperiment optimization = (OptimizationExperiment) wizard.getCreatedElement();
        assertEquals(2, optimization.getParamValues().size());
        for (OptimizationExperimentParamValue value : optimization.getParamValues()) {
            assertSame(OptimizationParamTypeEnum.FIXED, value.getType());
        }
        assertSame(StopOptionsEnum.STOP_AT_TIME, optimization.getModelTimeProperties().getStopOption());
    }

    @Test
    public void calibrationTakesTheParametersAndTargetsOfItsPage() {
        choose(ExperimentTypeSelection.Type.CALIBRATION, "calibration");
        assertFalse(wizard.canFinish());
        CalibrationExperimentPage page = (CalibrationExperimentPage) wizard.getNextPage(typePage);
        List<Grid> grids = all(page.getControl(), Grid.class);
        grids.get(0).getItem(0).setText(2, "4.5");
        GridItem target = grids.get(1).getItem(0);
        target.setText(0, "fit");
        target.setText(1, UILabelsProvider.getLabelByCalibrationType(Calibration.CalibrationType.PRIMARY));
        target.setText(2, "speed");
        target.setText(3, "data");
        target.setText(4, "2.0");
        new GridItem(grids.get(1), SWT.NONE);
        assertTrue(page.isPageComplete());

        assertTrue(wizard.performFinish());
        OptimizationExperiment calibration = (OptimizationExperiment) wizard.getCreatedElement();
        assertEquals(1, calibration.getCalibrations().size());
        assertEquals("fit", calibration.getCalibrations().get(0).getName());
        assertEquals(2.0, calibration.getCalibrations().get(0).getWeight(), 0);
        assertEquals(2, calibration.getParamValues().size());
        for (OptimizationExperimentParamValue value : calibration.getParamValues()) {
            assertEquals(value.getParameter() == speed ? "4.5" : "", value.getValue());
        }
        assertEquals(50, calibration.getModelTimeProperties().getFinalTime(), 0);
    }

    @Test
    public void compareRunsTakesTheParametersMovedToTheRight() {
        choose(ExperimentTypeSelection.Type.COMPARE_RUNS, "compare");
        CompareParamsPage page = (CompareParamsPage) wizard.getNextPage(typePage);
        // nothing selected: the page leads nowhere
        assertFalse(page.canFlipToNextPage());
        org.eclipse.swt.widgets.List available = all(page.getControl(), org.eclipse.swt.widgets.List.class).get(0);
        available.select(Arrays.asList(available.getItems()).indexOf("speed"));
        all(page.getControl(), Button.class).get(0).notifyListeners(SWT.Selection, new Event());
        assertTrue(page.canFlipToNextPage());
        assertTrue(wizard.getNextPage(page) instanceof CompareRunsResultPage);

        assertTrue(wizard.performFinish());
        CompareRunsExperiment compare = (CompareRunsExperiment) wizard.getCreatedElement();
        assertEquals(Arrays.asList(speed), compare.getParameters());
        assertSame(main, compare.getActiveObjectClass());
    }

    @Test
    public void monteCarloRunsItsCountWithTheValuesGiven() {
        choose(ExperimentTypeSelection.Type.MONTE_CARLO, "monteCarlo");
        MonteCarloParametersPage page = (MonteCarloParametersPage) wizard.getNextPage(typePage);
        // a run count of zero builds no experiment
        type(all(page.getControl(), Text.class).get(0), "0");
        try {
            wizard.performFinish();
            fail("zero runs");
        } catch (IllegalArgumentException expected) {
            assertNull(wizard.getCreatedElement());
        }
        type(all(page.getControl(), Text.class).get(0), "25");
        Grid grid = all(page.getControl(), Grid.class).get(0);
        grid.getItem(Arrays.asList(speed, count).indexOf(speed)).setText(1, "uniform(1, 2)");

        assertTrue(wizard.performFinish());
        ParamVariationExperiment monteCarlo = (ParamVariationExperiment) wizard.getCreatedElement();
        assertEquals(25, monteCarlo.getReplications());
        assertEquals(1, monteCarlo.getParamValues().size());
        assertSame(RangeVariationParamTypeEnum.FREEFORM, valueOf(monteCarlo, speed).getType());
        assertEquals("uniform(1, 2)", valueOf(monteCarlo, speed).getExpression());
        assertSame(StopOptionsEnum.STOP_AT_TIME, monteCarlo.getModelTimeProperties().getStopOption());
    }

    @Test
    public void sensitivityVariesTheCheckedParametersOverTheRange() {
        choose(ExperimentTypeSelection.Type.SENSITIVITY_ANALYSiS, "sensitivity");
        VariationPage page = (VariationPage) wizard.getNextPage(typePage);
        List<Text> texts = all(page.getControl(), Text.class);
        // a minimum above the maximum leads nowhere
        type(texts.get(0), "5");
        type(texts.get(1), "1");
        type(texts.get(2), "1");
        assertFalse(page.canFlipToNextPage());
        type(texts.get(0), "1");
        type(texts.get(1), "5");
        assertTrue(page.canFlipToNextPage());
        assertEquals(5, page.getStepCount().intValue());

        OptimizationPage varied = (OptimizationPage) wizard.getNextPage(page);
        varied.setVisible(true);
        // nothing checked: the wizard cannot finish
        assertFalse(varied.isPageComplete());
        Table table = all(varied.getControl(), Table.class).get(0);
        table.getItem(Arrays.asList(speed, count).indexOf(speed)).setChecked(true);
        assertTrue(varied.isPageComplete());

        assertTrue(wizard.performFinish());
        ParamVariationExperiment sensitivity = (ParamVariationExperiment) wizard.getCreatedElement();
        RangeVariationParamValue range = valueOf(sensitivity, speed);
        assertSame(RangeVariationParamTypeEnum.RANGE, range.getType());
        assertEquals("1", range.getFrom());
        assertEquals("5", range.getTo());
        assertEquals(1.0, Double.parseDouble(range.getStep()), 0);
        assertSame(RangeVariationParamTypeEnum.FIXED, valueOf(sensitivity, count).getType());
        assertEquals("3", valueOf(sensitivity, count).getExpression());
    }
}
