package com.xj.miremex.objectmodel.elements.experiment;

import java.util.Date;

/**
 * The model time of an experiment: its start, its stop and the time unit. The times are in model
 * time units; the dates are used instead when the experiment uses the calendar. A new experiment
 * runs from time 0 and stops at time 100.
 */
public class ExperimentModelTimeProperties implements Cloneable {

    private boolean useCalendar;
    private double initialTime;
    private double finalTime = 100;
    private Date initialDate;
    private Date finalDate;
    private StopOptionsEnum stopOption = StopOptionsEnum.STOP_AT_TIME;

    /**
     * Whether the start and the stop are given as calendar dates rather than model times.
     */
    public boolean isUseCalendar() {
        return useCalendar;
    }

    public void setUseCalendar(boolean useCalendar) {
        this.useCalendar = useCalendar;
    }

    public double getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(double initialTime) {
        this.initialTime = initialTime;
    }

    public double getFinalTime() {
        return finalTime;
    }

    public void setFinalTime(double finalTime) {
        this.finalTime = finalTime;
    }

    /**
     * @return the start date, or null when none is set
     */
    public Date getInitialDate() {
        return initialDate == null ? null : new Date(initialDate.getTime());
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate == null ? null : new Date(initialDate.getTime());
    }

    /**
     * @return the stop date, or null when none is set
     */
    public Date getFinalDate() {
        return finalDate == null ? null : new Date(finalDate.getTime());
    }

    public void setFinalDate(Date finalDate) {
        this.finalDate = finalDate == null ? null : new Date(finalDate.getTime());
    }

    public StopOptionsEnum getStopOption() {
        return stopOption;
    }

    public void setStopOption(StopOptionsEnum stopOption) {
        this.stopOption = stopOption;
    }

    /**
     * A copy with the same times, dates and stop option.
     */
    @Override
    public ExperimentModelTimeProperties clone() {
        try {
            return (ExperimentModelTimeProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
