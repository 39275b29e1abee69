package com.xj.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.ui.Calibration;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment that searches for the parameter values that give the best objective: each
 * parameter is fixed or searched within its bounds. A calibration experiment is one whose
 * objective is to bring model outputs near the data they are compared with (its calibrations).
 */
public class OptimizationExperiment extends Experiment {

    private List<OptimizationExperimentParamValue> paramValues = new ArrayList<OptimizationExperimentParamValue>();
    private List<Calibration> calibrations = new ArrayList<Calibration>();

    /**
     * What the experiment does with each parameter; the list itself, to be changed in place.
     */
    public List<OptimizationExperimentParamValue> getParamValues() {
        return paramValues;
    }

    /**
     * The calibration targets, empty for a plain optimization; the list itself.
     */
    public List<Calibration> getCalibrations() {
        return calibrations;
    }

    /**
     * A copy with its own lists (the values and targets, which do not change, are shared).
     */
    @Override
    public OptimizationExperiment clone() throws CloneNotSupportedException {
        OptimizationExperiment copy = (OptimizationExperiment) super.clone();
        copy.paramValues = new ArrayList<OptimizationExperimentParamValue>(paramValues);
        copy.calibrations = new ArrayList<Calibration>(calibrations);
        return copy;
    }
}
