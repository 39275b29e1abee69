package com.xj.miremex.objectmodel.elements.graphical;

/**
 * A statistic of a population of agents, computed over the agents of the embedded object that
 * holds it.
 */
public class StatisticsItem extends AbstractGraphicalElement {
}
