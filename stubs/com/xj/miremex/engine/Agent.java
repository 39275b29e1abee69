/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): it simulates nothing.
 */
package com.xj.miremex.engine;

/**
 * An agent of a model run by an engine: the object that the engine's functions are called on.
 */
public class Agent {

    private final Engine engine;
    private final Agent owner;
    private final String name;

    /**
     * @param engine the engine that runs the agent
     * @param owner the agent that holds it, or null for the top one
     * @param name its name, or null
     */
    public Agent(Engine engine, Agent owner, String name) {
        this.engine = engine;
        this.owner = owner;
        this.name = name;
    }

    public Engine getEngine() {
        return engine;
    }

    public Agent getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }
}
