package com.xj.miremex.objectmodel.elements.experiment.compareruns;

import com.xj.miremex.objectmodel.elements.experiment.Experiment;

/**
 * An experiment that runs the model with parameter values the user gives, and compares the runs.
 */
public class CompareRunsExperiment extends Experiment {
}
