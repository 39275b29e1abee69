package com.xj.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.ui.ChartData;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment that runs the model with parameter values the user gives, and compares the runs:
 * the user sets its parameters before each run, and the data it shows of each run.
 */
public class CompareRunsExperiment extends Experiment {

    private List<Parameter> parameters = new ArrayList<Parameter>();
    private List<ChartData> chartData = new ArrayList<ChartData>();

    /**
     * The parameters set before each run; the list itself, to be changed in place.
     */
    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * The data shown of each run; the list itself.
     */
    public List<ChartData> getChartData() {
        return chartData;
    }

    /**
     * A copy with its own lists, of the same parameters and data.
     */
    @Override
    public CompareRunsExperiment clone() throws CloneNotSupportedException {
        CompareRunsExperiment copy = (CompareRunsExperiment) super.clone();
        copy.parameters = new ArrayList<Parameter>(parameters);
        copy.chartData = new ArrayList<ChartData>(chartData);
        return copy;
    }
}
