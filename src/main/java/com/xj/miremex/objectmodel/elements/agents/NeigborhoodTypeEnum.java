package com.xj.miremex.objectmodel.elements.agents;

import com.miremex.ui.UiMessages;
import com.xj.miremex.objectmodel.elements.draw.util.IHumanReadable;

/**
 * Which cells are the neighbours of a cell of a discrete space, with the text that names each
 * kind in the agent wizard's neighborhood combo.
 */
public enum NeigborhoodTypeEnum implements IHumanReadable {
    /** The eight cells around the cell; the default. */
    MOORE,
    /** The four cells that share a side with the cell. */
    VON_NEUMANN;

    public String getText() {
        return this == MOORE ? UiMessages.defaultNeighborhoodType : UiMessages.otherNeighborhoodType;
    }
}
