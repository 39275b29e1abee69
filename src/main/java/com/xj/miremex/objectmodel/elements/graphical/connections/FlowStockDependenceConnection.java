package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The dependence of a stock (its target) on a flow (its source) that fills or drains it.
 */
public class FlowStockDependenceConnection extends AbstractDependenceConnection {

    /**
     * For the model file reader, which sets the fields.
     */
    private FlowStockDependenceConnection() {
    }

    public FlowStockDependenceConnection(AbstractModelElement flow, AbstractModelElement stock) {
        super(flow, stock);
    }
}
