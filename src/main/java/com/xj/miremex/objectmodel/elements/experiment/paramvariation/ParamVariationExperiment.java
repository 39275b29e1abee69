package com.xj.miremex.objectmodel.elements.experiment.paramvariation;

import com.xj.miremex.objectmodel.elements.experiment.Experiment;

/**
 * An experiment that runs the model for each value of its varied parameters.
 */
public class ParamVariationExperiment extends Experiment {
}
