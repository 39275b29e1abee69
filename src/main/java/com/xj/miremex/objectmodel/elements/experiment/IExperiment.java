package com.xj.miremex.objectmodel.elements.experiment;

import com.xj.miremex.objectmodel.elements.Model;

/**
 * An experiment of a model: what runs the model.
 */
public interface IExperiment {

    String getName();

    /**
     * The model that the experiment runs.
     */
    Model getModel();
}
