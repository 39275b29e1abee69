/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the histogram data that the code wizard fills.
 */
package com.xj.miremex.engine.analysis;

import java.util.Arrays;

/**
 * The values added, counted in bins of equal width that cover the range of the values added.
 */
public class HistogramSmartData {

    private final int binCount;
    private final double precision;
    private double[] values = new double[0];
    private int size;

    /**
     * @param binCount the number of bins
     * @param precision the smallest width of a bin
     * @param fixedRange whether the range is fixed (the stand-in always takes the values' range)
     * @param calcCDF whether the cumulative counts are kept (not by the stand-in)
     * @param rangeMin the low end of a fixed range
     * @param rangeMax the high end of a fixed range
     */
    public HistogramSmartData(int binCount, double precision, boolean fixedRange, boolean calcCDF, double rangeMin,
            double rangeMax) {
        this.binCount = binCount;
        this.precision = precision;
    }

    /**
     * Forgets the values added.
     */
    public void reset() {
        values = new double[0];
        size = 0;
    }

    public void add(double value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, Math.max(16, size * 2));
        }
        values[size++] = value;
    }

    public int count() {
        return size;
    }

    public double min() {
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    public double max() {
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    /**
     * The number of values in each bin; all are in the first when the values are closer than the
     * precision.
     */
    public int[] getBinCounts() {
        int[] counts = new int[binCount];
        if (size == 0 || binCount == 0) {
            return counts;
        }
        double min = min();
        double width = Math.max((max() - min) / binCount, precision);
        for (int i = 0; i < size; i++) {
            int bin = (int) ((values[i] - min) / width);
            counts[Math.min(Math.max(bin, 0), binCount - 1)]++;
        }
        return counts;
    }
}
