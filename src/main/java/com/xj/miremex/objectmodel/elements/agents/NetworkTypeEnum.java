package com.xj.miremex.objectmodel.elements.agents;

import com.xj.miremex.objectmodel.elements.draw.util.IHumanReadable;

/**
 * How the agents of an environment are connected, with the text that names each way to the user.
 */
public enum NetworkTypeEnum implements IHumanReadable {
    /** Each agent gets connections to agents chosen at random. */
    RANDOM("Random"), //$NON-NLS-1$
    /** Agents closer than the connection range are connected. */
    DISTANCE_BASED("Distance based"), //$NON-NLS-1$
    /** Each agent is connected to its nearest neighbours around a ring. */
    RING_LATTICE("Ring lattice"), //$NON-NLS-1$
    /** A ring lattice with a fraction of its links rewired at random. */
    SMALL_WORLD("Small world"), //$NON-NLS-1$
    /** Agents join by preferential attachment, so that a few agents get most connections. */
    SCALE_FREE("Scale free"), //$NON-NLS-1$
    /** The model connects the agents itself. */
    USER_DEF("User defined"); //$NON-NLS-1$

    private final String text;

    private NetworkTypeEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
