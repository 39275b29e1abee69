package com.xj.miremex.objectmodel.elements.agents;

import com.xj.miremex.objectmodel.elements.FlowChartsUsage;

/**
 * An agent that stands in for one whose type does not exist yet: the agent wizard starts from it
 * to create that type. Its flowcharts usage, when it has one, is what a library flowchart needs
 * the new agents for.
 */
public class FakeAgent {

    private final FlowChartsUsage flowChartsUsage;

    /**
     * @param flowChartsUsage the usage of the agents in a library flowchart, or null for none
     */
    public FakeAgent(FlowChartsUsage flowChartsUsage) {
        this.flowChartsUsage = flowChartsUsage;
    }

    /**
     * @return the usage of the agents in a library flowchart, or null for a plain agent
     */
    public FlowChartsUsage getFlowChartsUsage() {
        return flowChartsUsage;
    }
}
