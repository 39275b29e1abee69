package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable whose value is given by a formula. An array variable may give some of its elements
 * by custom expressions instead; the links drawn to it name what its formula reads.
 */
public class DynamicVariable extends Variable {

    private List<CustomExpression> customExpressions = new ArrayList<CustomExpression>();

    /**
     * The expressions of the elements of the array that the formula does not give, each with this
     * variable as its parent.
     */
    public List<CustomExpression> getCustomExpressions() {
        return customExpressions;
    }

    /**
     * The connections drawn to this variable: those among the elements beside it whose target it
     * is.
     */
    public List<IConnection> getIncomingConnections() {
        List<IConnection> incoming = new ArrayList<IConnection>();
        if (getParent() instanceof IContainer) {
            for (AbstractModelElement sibling : ((IContainer) getParent()).getChildren()) {
                if (sibling instanceof IConnection && ((IConnection) sibling).getTarget() == this) {
                    incoming.add((IConnection) sibling);
                }
            }
        }
        return incoming;
    }

    /**
     * The copy has copies of the custom expressions.
     */
    @Override
    public DynamicVariable clone() throws CloneNotSupportedException {
        DynamicVariable copy = (DynamicVariable) super.clone();
        copy.customExpressions = cloneAll(customExpressions, copy);
        return copy;
    }
}
