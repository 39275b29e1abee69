package com.xj.miremex.objectmodel.elements.experiment.simulation;

import com.xj.miremex.objectmodel.elements.experiment.Experiment;

/**
 * An experiment that runs the model once.
 */
public class SimulationExperiment extends Experiment {
}
