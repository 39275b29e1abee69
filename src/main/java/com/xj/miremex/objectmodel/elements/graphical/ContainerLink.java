package com.xj.miremex.objectmodel.elements.graphical;

/**
 * The link of an agent to the agent that holds it.
 */
public class ContainerLink extends AbstractGraphicalElement {
}
