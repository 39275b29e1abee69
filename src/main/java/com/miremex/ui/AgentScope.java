/*
 * Three scope choices for agent creation; flowchart-based setup picks AGENT_TYPE_ONLY.
 */
package com.miremex.ui;

public enum AgentScope {
    POPULATION,
    SINGLE_AGENT,
    AGENT_TYPE_ONLY
}
