package com.xj.miremex.objectmodel.elements.experiment.paramvariation;

import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * The values that a parameter variation experiment gives one parameter as an expression, evaluated
 * once for each run. A new one has no expression yet.
 */
public class FreeformParamValue {

    private ParamVariationExperiment experiment;
    private final Parameter parameter;
    private String expression = ""; //$NON-NLS-1$

    /**
     * @param experiment the experiment that holds the value, or null while it is being set up
     */
    public FreeformParamValue(ParamVariationExperiment experiment, Parameter parameter) {
        this.experiment = experiment;
        this.parameter = parameter;
    }

    public ParamVariationExperiment getExperiment() {
        return experiment;
    }

    public void setExperiment(ParamVariationExperiment experiment) {
        this.experiment = experiment;
    }

    public Parameter getParameter() {
        return parameter;
    }

    /**
     * @return the expression, never null
     */
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression == null ? "" : expression; //$NON-NLS-1$
    }
}
