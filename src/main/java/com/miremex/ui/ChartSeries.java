package com.miremex.ui;

/**
 * A series of a Monte Carlo experiment's output chart, as defined on the wizard's output page:
 * its name, its type and the expression collected at each run.
 */
public class ChartSeries extends ChartData {

	public ChartSeries(ChartDataType type, String expression, String name) {
		super(type, expression, name);
	}
}
