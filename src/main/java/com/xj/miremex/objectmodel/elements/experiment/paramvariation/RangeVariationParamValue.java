package com.xj.miremex.objectmodel.elements.experiment.paramvariation;

import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * The values that a parameter variation experiment gives one parameter, after its type: FIXED
 * keeps the value (the expression), RANGE goes from one bound to the other a step apart, FREEFORM
 * evaluates the expression for each run. A new one is FIXED with nothing entered.
 */
public class RangeVariationParamValue extends FreeformParamValue {

    private RangeVariationParamTypeEnum type = RangeVariationParamTypeEnum.FIXED;
    private String from = ""; //$NON-NLS-1$
    private String to = ""; //$NON-NLS-1$
    private String step = ""; //$NON-NLS-1$

    public RangeVariationParamValue(ParamVariationExperiment experiment, Parameter parameter) {
        super(experiment, parameter);
    }

    public RangeVariationParamTypeEnum getType() {
        return type;
    }

    public void setType(RangeVariationParamTypeEnum type) {
        this.type = type;
    }

    /**
     * @return the first value of the range, never null
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from == null ? "" : from; //$NON-NLS-1$
    }

    /**
     * @return the last value of the range, never null
     */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to == null ? "" : to; //$NON-NLS-1$
    }

    /**
     * @return the distance between two values of the range, never null
     */
    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step == null ? "" : step; //$NON-NLS-1$
    }
}
