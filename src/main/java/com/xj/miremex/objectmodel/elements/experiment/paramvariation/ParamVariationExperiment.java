package com.xj.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.ui.ChartData;
import com.miremex.ui.DataTableRow;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment that runs the model for each value of its varied parameters: each parameter has a
 * value (fixed, a range or a freeform expression), and each set of values is run a number of times
 * (its replications; a Monte Carlo experiment runs many). It may chart data collected from the
 * runs, and hold the settings of the runs it draws its data from.
 */
public class ParamVariationExperiment extends Experiment {

    private List<RangeVariationParamValue> paramValues = new ArrayList<RangeVariationParamValue>();
    private int replications = 1;
    private List<ChartData> chartData = new ArrayList<ChartData>();
    private List<DataTableRow> runSettings = new ArrayList<DataTableRow>();

    /**
     * The values of the parameters, one for each parameter that the experiment sets; the list
     * itself, to be changed in place.
     */
    public List<RangeVariationParamValue> getParamValues() {
        return paramValues;
    }

    /**
     * How many times each set of parameter values is run, at least 1.
     */
    public int getReplications() {
        return replications;
    }

    /**
     * @throws IllegalArgumentException when replications is less than 1
     */
    public void setReplications(int replications) {
        if (replications < 1) {
            throw new IllegalArgumentException(String.valueOf(replications));
        }
        this.replications = replications;
    }

    /**
     * The data collected from the runs and charted; the list itself.
     */
    public List<ChartData> getChartData() {
        return chartData;
    }

    /**
     * The runs that the experiment's data comes from; the list itself.
     */
    public List<DataTableRow> getRunSettings() {
        return runSettings;
    }

    /**
     * A copy with its own lists of values, chart data and run settings; the values are copied too
     * and belong to the copy.
     */
    @Override
    public ParamVariationExperiment clone() throws CloneNotSupportedException {
        ParamVariationExperiment copy = (ParamVariationExperiment) super.clone();
        copy.paramValues = new ArrayList<RangeVariationParamValue>();
        for (RangeVariationParamValue value : paramValues) {
            RangeVariationParamValue valueCopy = new RangeVariationParamValue(copy, value.getParameter());
            valueCopy.setType(value.getType());
            valueCopy.setExpression(value.getExpression());
            valueCopy.setFrom(value.getFrom());
            valueCopy.setTo(value.getTo());
            valueCopy.setStep(value.getStep());
            copy.paramValues.add(valueCopy);
        }
        copy.chartData = new ArrayList<ChartData>(chartData);
        copy.runSettings = new ArrayList<DataTableRow>(runSettings);
        return copy;
    }
}
