package com.xj.miremex.objectmodel.elements.experiment;

import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Frame;

/**
 * An experiment of a model that runs one of its agent types, its top-level agent. Its children
 * are the elements of its presentation, drawn in its own graphical editor inside its frame.
 */
public abstract class Experiment extends AbstractContainerElement implements IExperiment, IGeneratable {

    static {
        declareProperty(Experiment.class, "Active Object Class", Experiment::getActiveObjectClass, //$NON-NLS-1$
                (e, v) -> e.setActiveObjectClass((ActiveObjectClass) v));
    }

    private ActiveObjectClass activeObjectClass;
    private ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();
    private Frame frame = new Frame();
    private int maximumMemory = 256;

    protected Experiment() {
        frame.setParent(this);
    }

    /**
     * The agent type that the experiment runs as its top-level agent, or null when none is set
     * (as after that type was deleted).
     */
    public ActiveObjectClass getActiveObjectClass() {
        return activeObjectClass;
    }

    public void setActiveObjectClass(ActiveObjectClass activeObjectClass) {
        this.activeObjectClass = activeObjectClass;
    }

    /**
     * When the runs of the experiment start and stop.
     */
    public ExperimentModelTimeProperties getModelTimeProperties() {
        return modelTimeProperties;
    }

    /**
     * The window of the experiment: the part of its presentation shown when it runs.
     */
    public Frame getFrame() {
        return frame;
    }

    /**
     * The largest heap, in megabytes, that the Java machine running the experiment may use.
     */
    public int getMaximumMemory() {
        return maximumMemory;
    }

    public void setMaximumMemory(int maximumMemory) {
        this.maximumMemory = maximumMemory;
    }

    /**
     * A copy with its own time properties and frame; it runs the same agent type.
     */
    @Override
    public Experiment clone() throws CloneNotSupportedException {
        Experiment copy = (Experiment) super.clone();
        copy.modelTimeProperties = modelTimeProperties.clone();
        copy.frame = (Frame) frame.clone();
        copy.frame.setParent(copy);
        return copy;
    }
}
