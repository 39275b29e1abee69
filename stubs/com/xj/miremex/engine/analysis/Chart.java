/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the chart settings that the program itself uses.
 */
package com.xj.miremex.engine.analysis;

/**
 * Settings of the engine's charts.
 */
public final class Chart {

    /** No legend. */
    public static final int NONE = 0;
    /** No grid lines. */
    public static final int GRID_NONE = 0;
    /** The chart's usual grid lines. */
    public static final int GRID_DEFAULT = 1;

    private Chart() {
    }
}
