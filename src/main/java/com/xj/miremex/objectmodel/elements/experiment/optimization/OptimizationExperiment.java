package com.xj.miremex.objectmodel.elements.experiment.optimization;

import com.xj.miremex.objectmodel.elements.experiment.Experiment;

/**
 * An experiment that searches for the parameter values that give the best objective.
 */
public class OptimizationExperiment extends Experiment {
}
