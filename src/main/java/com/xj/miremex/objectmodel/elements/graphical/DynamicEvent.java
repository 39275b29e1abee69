package com.xj.miremex.objectmodel.elements.graphical;

/**
 * A dynamic event of an agent type: an event of which the agent schedules any number of
 * occurrences while the model runs.
 */
public class DynamicEvent extends AbstractGraphicalElement {
}
