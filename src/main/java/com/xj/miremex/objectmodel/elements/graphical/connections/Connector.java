package com.xj.miremex.objectmodel.elements.graphical.connections;

/**
 * A connector between two agents or ports: the agents it joins talk through it at run time.
 */
public class Connector extends AbstractConnection {
}
