package com.miremex.ui;

/**
 * Data that an experiment collects from each run and shows in its chart: the expression that gives
 * it, the name it is shown under and the axis it is drawn on.
 */
public abstract class ChartData {

    /**
     * The axis that the data is drawn on; new data goes on the DEFAULT one, the primary.
     */
    public enum ChartDataType {
        PRIMARY,
        SECONDARY;

        public static final ChartDataType DEFAULT = PRIMARY;
    }

    private final ChartDataType type;
    private final String expression;
    private final String name;

    protected ChartData(ChartDataType type, String expression, String name) {
        this.type = type;
        this.expression = expression;
        this.name = name;
    }

    public ChartDataType getType() {
        return type;
    }

    /**
     * The expression evaluated at each run, as typed.
     */
    public String getExpression() {
        return expression;
    }

    public String getName() {
        return name;
    }
}
