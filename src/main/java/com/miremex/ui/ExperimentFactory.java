package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Builds the experiment that the experiment wizard asks for, from what its pages give. Each
 * experiment has a new id, the name given, and, but for a custom experiment, whose code makes its
 * own agents, runs the agent type given; it is not yet added to
 * the model; its model time is the default one. Parameters that the wizard does not set keep their
 * default value.
 */
public final class ExperimentFactory {

    private ExperimentFactory() {
    }

    private static <T extends Experiment> T newExperiment(Class<T> type, ActiveObjectClass aoc,
            String name) {
        T experiment = type.cast(JavaClassFactory.create(type));
        experiment.setName(name);
        experiment.setActiveObjectClass(aoc);
        return experiment;
    }

    /**
     * A simulation experiment, which runs the model once.
     */
    public static SimulationExperiment create(Model model, ActiveObjectClass aoc, String name) {
        return newExperiment(SimulationExperiment.class, aoc, name);
    }

    /**
     * An optimization experiment in which every editable parameter of the agent type is fixed at
     * its default value, to be changed by the user.
     */
    public static OptimizationExperiment createOptimization(Model model, ActiveObjectClass aoc,
            String name) {
        OptimizationExperiment experiment = newExperiment(OptimizationExperiment.class, aoc, name);
        for (Parameter parameter : editableParameters(aoc)) {
            experiment.getParamValues().add(new OptimizationExperimentParamValue(parameter,
                    OptimizationParamTypeEnum.FIXED, defaultValue(parameter)));
        }
        return experiment;
    }

    /**
     * A parameter variation experiment in which every editable parameter of the agent type is
     * fixed at its default value, to be changed by the user.
     */
    public static ParamVariationExperiment createParamVariation(Model model, ActiveObjectClass aoc,
            String name) {
        ParamVariationExperiment experiment = newExperiment(ParamVariationExperiment.class, aoc, name);
        for (Parameter parameter : editableParameters(aoc)) {
            addValue(experiment, parameter, RangeVariationParamTypeEnum.FIXED).setExpression(
                    defaultValue(parameter));
        }
        return experiment;
    }

    /**
     * A compare-runs experiment: the user sets the given parameters before each run, and the
     * given data is shown of each run.
     */
    public static CompareRunsExperiment create(Model model, ActiveObjectClass aoc, String name,
            Parameter[] parameters, ChartData[] runItems) {
        CompareRunsExperiment experiment = newExperiment(CompareRunsExperiment.class, aoc, name);
        experiment.getParameters().addAll(Arrays.asList(parameters));
        experiment.getChartData().addAll(Arrays.asList(runItems));
        return experiment;
    }

    /**
     * A Monte Carlo experiment: a parameter variation that runs runCount times, each parameter of
     * the pairs that has an expression taking its value anew at each run (the other parameters
     * keep their default value), drawing its data from the given runs and charting the given outputs.
     *
     * @throws IllegalArgumentException when runCount is less than 1
     */
    public static ParamVariationExperiment create(Model model, ActiveObjectClass aoc, String name,
            int runCount, List<Pair<Parameter, String>> parameterValues, DataTableRow[] runSettings,
            ChartData[] outputs) {
        if (runCount < 1) {
            throw new IllegalArgumentException(String.valueOf(runCount));
        }
        ParamVariationExperiment experiment = newExperiment(ParamVariationExperiment.class, aoc, name);
        experiment.setReplications(runCount);
        for (Pair<Parameter, String> pair : parameterValues) {
            if (pair.getSecond() == null || pair.getSecond().trim().length() == 0) {
                continue;
            }
            addValue(experiment, pair.getFirst(), RangeVariationParamTypeEnum.FREEFORM).setExpression(
                    pair.getSecond());
        }
        experiment.getRunSettings().addAll(Arrays.asList(runSettings));
        experiment.getChartData().addAll(Arrays.asList(outputs));
        return experiment;
    }

    /**
     * A sensitivity analysis: a parameter variation in which each parameter that the settings do
     * not fix goes from minValue to maxValue in stepCount values, a step apart (all together), and
     * each fixed one keeps the value of its setting.
     *
     * @throws IllegalArgumentException when stepCount is less than 1, or minValue or maxValue is
     *             not a number, or minValue exceeds maxValue
     */
    public static ParamVariationExperiment create(Model model, ActiveObjectClass aoc, String name,
            String minValue, String maxValue, int stepCount,
            Map<Parameter, OptimizationExperimentParamValue> settings) {
        double min = Double.parseDouble(minValue.trim());
        double max = Double.parseDouble(maxValue.trim());
        if (stepCount < 1 || min > max) {
            throw new IllegalArgumentException(minValue + ".." + maxValue + "/" + stepCount); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String step = String.valueOf(stepCount > 1 ? (max - min) / (stepCount - 1) : 1.0);
        ParamVariationExperiment experiment = newExperiment(ParamVariationExperiment.class, aoc, name);
        for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : settings.entrySet()) {
            OptimizationExperimentParamValue setting = entry.getValue();
            if (setting.getType() == OptimizationParamTypeEnum.FIXED) {
                addValue(experiment, entry.getKey(), RangeVariationParamTypeEnum.FIXED).setExpression(
                        setting.getValue());
            } else {
                RangeVariationParamValue value = addValue(experiment, entry.getKey(),
                        RangeVariationParamTypeEnum.RANGE);
                value.setFrom(minValue.trim());
                value.setTo(maxValue.trim());
                value.setStep(step);
            }
        }
        return experiment;
    }

    /**
     * A calibration experiment: an optimization with the given parameter settings whose objective
     * is made of the given calibration targets.
     */
    public static OptimizationExperiment create(Model model, ActiveObjectClass aoc, String name,
            Map<Parameter, OptimizationExperimentParamValue> paramValues, List<Calibration> calibrations) {
        OptimizationExperiment experiment = newExperiment(OptimizationExperiment.class, aoc, name);
        experiment.getParamValues().addAll(paramValues.values());
        experiment.getCalibrations().addAll(calibrations);
        return experiment;
    }

    /**
     * A custom experiment, an experiment written as code, with no code yet.
     *
     * @param path the model file chosen on the custom page, or null for none; kept by no
     *            experiment yet
     */
    public static CustomExperiment create(Model model, ActiveObjectClass aoc, String name,
            String path) {
        CustomExperiment experiment = (CustomExperiment) JavaClassFactory.create(CustomExperiment.class);
        experiment.setName(name);
        return experiment;
    }

    private static List<Parameter> editableParameters(ActiveObjectClass aoc) {
        return aoc == null ? java.util.Collections.<Parameter> emptyList()
                : TextMeasureUtils.getEditableParameters(aoc);
    }

    private static String defaultValue(Parameter parameter) {
        return parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue(); //$NON-NLS-1$
    }

    private static RangeVariationParamValue addValue(ParamVariationExperiment experiment,
            Parameter parameter, RangeVariationParamTypeEnum type) {
        RangeVariationParamValue value = new RangeVariationParamValue(experiment, parameter);
        value.setType(type);
        experiment.getParamValues().add(value);
        return value;
    }
}
