package com.miremex.ui;

/**
 * What a compare-runs experiment shows of each run, as defined on the wizard's result page: the
 * name of the data, the value expression that gives it and its type.
 */
public class ChartDataMapping extends ChartData {

	public ChartDataMapping(ChartDataType type, String value, String name) {
		super(type, value, name);
	}
}
