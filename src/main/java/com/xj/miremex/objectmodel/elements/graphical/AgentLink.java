package com.xj.miremex.objectmodel.elements.graphical;

/**
 * A link of an agent to other agents.
 */
public class AgentLink extends AbstractGraphicalElement {
}
