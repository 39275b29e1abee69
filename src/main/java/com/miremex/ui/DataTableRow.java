package com.miremex.ui;

/**
 * One row of the Monte Carlo wizard's run table: the experiment to run, the variable it
 * collects, how many runs it makes and the data source value.
 */
public class DataTableRow {

	private final String experimentName;
	private final String variable;
	private final int runs;
	private final String dataSource;

	public DataTableRow(String experimentName, String variable, int runs, String dataSource) {
		this.experimentName = experimentName;
		this.variable = variable;
		this.runs = runs;
		this.dataSource = dataSource;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public String getVariable() {
		return variable;
	}

	public int getRuns() {
		return runs;
	}

	public String getDataSource() {
		return dataSource;
	}
}
