package com.xj.miremex.objectmodel.elements.agents;

/**
 * The space the agents of an environment live in.
 */
public enum SpaceTypeEnum {
    /** A plane where agents have real coordinates. */
    CONTINUOUS,
    /** A grid of cells, each holding at most one agent. */
    DISCRETE,
    /** A geographic map. */
    GIS
}
