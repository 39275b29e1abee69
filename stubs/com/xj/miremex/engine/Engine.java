/*
 * Plain stand-in of the simulation engine (com.xj.miremex.engine), which is not part of this
 * repository: it simulates nothing. The registration pages only look for a properties resource
 * beside this class, and there is none.
 */
package com.xj.miremex.engine;

/**
 * The simulation engine that runs a built model.
 */
public class Engine {

    private volatile boolean running;

    /**
     * Starts the run of the model. The stand-in simulates nothing: the run stays idle, at its
     * start, until it is stopped.
     */
    public void start() {
        running = true;
    }

    /**
     * Stops the run; an engine that is not running stays so.
     */
    public void stop() {
        running = false;
    }

    /**
     * Whether the run is started and not stopped.
     */
    public boolean isRunning() {
        return running;
    }
}
