/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the histogram chart that the code wizard shows. It draws the bins of its data
 * as plain bars.
 */
package com.xj.miremex.engine.analysis;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A chart of the bins of histogram data.
 */
public class Histogram {

    /**
     * How one data set of the chart is drawn.
     */
    public static class Appearance {

        private final Color barColor;

        /**
         * @param fillColor the fill of the chart area, or null
         * @param lineColor the line of the chart area, or null
         * @param barColor the colour of the bars
         * @param pdfColor the colour of the density line, or null
         * @param lineWidth the width of the lines
         * @param cdfColor the colour of the cumulative line, or null
         */
        public Appearance(Color fillColor, Color lineColor, Color barColor, Color pdfColor, double lineWidth,
                Color cdfColor) {
            this.barColor = barColor;
        }

        public Color getBarColor() {
            return barColor;
        }
    }

    private final double width;
    private final double height;
    private final Color backgroundColor;
    private final List<HistogramSmartData> data;
    private final List<Appearance> appearances;
    private JComponent component;

    /**
     * The chart at (x, y), of the given size, with its plot area at (plotX, plotY) of the plot
     * size; the stand-in keeps only the size, the background, the data and their appearance.
     */
    public Histogram(Object owner, boolean ignoreRemoved, double x, double y, double width, double height,
            Color fillColor, Color lineColor, double plotY, double plotX, double plotWidth, double plotHeight,
            Color plotBackgroundColor, Color plotLineColor, Color legendTextColor, double legendSize, int legendPosition,
            int horizontalGrid, int verticalGrid, Color gridColor, Color scaleColor, boolean showPDF, boolean showCDF,
            boolean showMean, int samplesToKeep, List<HistogramSmartData> data, List<String> dataExpressions,
            List<Appearance> appearances) {
        this.width = width;
        this.height = height;
        this.backgroundColor = plotBackgroundColor;
        this.data = new ArrayList<HistogramSmartData>(data);
        this.appearances = new ArrayList<Appearance>(appearances);
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Makes the chart show its data as they are now.
     */
    public void update() {
        if (component != null) {
            component.repaint();
        }
    }

    /**
     * The Swing component that draws the chart.
     */
    public JComponent getJComponent() {
        if (component == null) {
            component = new JComponent() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void paintComponent(Graphics g) {
                    paintChart(g, getWidth(), getHeight());
                }
            };
        }
        return component;
    }

    private void paintChart(Graphics g, int w, int h) {
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, w, h);
        }
        for (int d = 0; d < data.size(); d++) {
            int[] counts = data.get(d).getBinCounts();
            int highest = 0;
            for (int count : counts) {
                highest = Math.max(highest, count);
            }
            if (highest == 0) {
                continue;
            }
            g.setColor(d < appearances.size() && appearances.get(d).getBarColor() != null
                    ? appearances.get(d).getBarColor() : Color.GRAY);
            for (int i = 0; i < counts.length; i++) {
                int left = i * w / counts.length;
                int right = (i + 1) * w / counts.length;
                int barHeight = (int) ((long) counts[i] * h / highest);
                g.fillRect(left, h - barHeight, Math.max(1, right - left), barHeight);
            }
        }
    }
}
