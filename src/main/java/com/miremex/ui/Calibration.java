package com.miremex.ui;

/**
 * One target of a calibration experiment, as a row of the calibration page gives it: a model
 * output (first text) is brought near the data it is compared with (second text). A primary
 * target weighs in the objective by its weight; a secondary one is only watched.
 */
public class Calibration {

    /**
     * Whether a target counts in the objective (PRIMARY) or is only shown (SECONDARY).
     */
    public enum CalibrationType {
        PRIMARY,
        SECONDARY
    }

    private final String name;
    private final CalibrationType type;
    private final String firstText;
    private final String secondText;
    private final double weight;

    public Calibration(String name, CalibrationType type, String firstText, String secondText,
            double weight) {
        this.name = name;
        this.type = type;
        this.firstText = firstText;
        this.secondText = secondText;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public CalibrationType getType() {
        return type;
    }

    /**
     * The model output that is calibrated, as typed.
     */
    public String getFirstText() {
        return firstText;
    }

    /**
     * The data that the output is compared with, as typed.
     */
    public String getSecondText() {
        return secondText;
    }

    public double getWeight() {
        return weight;
    }
}
