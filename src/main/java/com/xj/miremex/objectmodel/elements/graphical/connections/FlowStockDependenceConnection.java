package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The dependence of a stock on a flow that fills or drains it.
 */
public class FlowStockDependenceConnection extends AbstractDependenceConnection {

    private final AbstractModelElement flow;
    private final AbstractModelElement stock;

    public FlowStockDependenceConnection(AbstractModelElement flow, AbstractModelElement stock) {
        this.flow = flow;
        this.stock = stock;
    }

    /**
     * The flow.
     */
    @Override
    public AbstractModelElement getSource() {
        return flow;
    }

    /**
     * The stock.
     */
    @Override
    public AbstractModelElement getTarget() {
        return stock;
    }
}
