package com.xj.miremex.objectmodel.elements.experiment.optimization;

import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * What an optimization or calibration experiment does with one parameter: a FIXED (or BOOLEAN)
 * parameter holds its value; the others are searched between a lower and an upper bound, a step
 * apart (CONTINUOUS has no step). The values are Java expressions as the user typed them.
 */
public class OptimizationExperimentParamValue {

    private final Parameter parameter;
    private final OptimizationParamTypeEnum type;
    private final String value;
    private final String lowerBound;
    private final String upperBound;
    private final String step;

    /**
     * A parameter searched from lowerBound to upperBound, step apart.
     */
    public OptimizationExperimentParamValue(Parameter parameter, OptimizationParamTypeEnum type,
            String lowerBound, String upperBound, String step) {
        this.parameter = parameter;
        this.type = type;
        this.value = ""; //$NON-NLS-1$
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.step = step;
    }

    /**
     * A parameter held at value.
     */
    public OptimizationExperimentParamValue(Parameter parameter, OptimizationParamTypeEnum type,
            String value) {
        this.parameter = parameter;
        this.type = type;
        this.value = value;
        this.lowerBound = ""; //$NON-NLS-1$
        this.upperBound = ""; //$NON-NLS-1$
        this.step = ""; //$NON-NLS-1$
    }

    public Parameter getParameter() {
        return parameter;
    }

    public OptimizationParamTypeEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getLowerBound() {
        return lowerBound;
    }

    public String getUpperBound() {
        return upperBound;
    }

    public String getStep() {
        return step;
    }
}
