package com.xj.miremex.objectmodel.elements.graphical.analysis.charts;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of an agent type. Its data items, the expressions it shows, are its children; they are
 * edited in the chart's properties and are not shown in the model tree.
 */
public abstract class AbstractChart extends AbstractGraphicalElement {

    private List<AbstractModelElement> children = new ArrayList<AbstractModelElement>();

    /**
     * The data items in the order the chart shows them, each with the chart as its parent.
     */
    public List<AbstractModelElement> getChildren() {
        return children;
    }

    /**
     * The copy has copies of the data items.
     */
    @Override
    public AbstractChart clone() throws CloneNotSupportedException {
        AbstractChart copy = (AbstractChart) super.clone();
        copy.children = cloneAll(children, copy);
        return copy;
    }
}
