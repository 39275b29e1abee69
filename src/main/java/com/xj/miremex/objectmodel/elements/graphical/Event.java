package com.xj.miremex.objectmodel.elements.graphical;

/**
 * An event of an agent type: an action that the agent takes when the event occurs.
 */
public class Event extends AbstractGraphicalElement {
}
