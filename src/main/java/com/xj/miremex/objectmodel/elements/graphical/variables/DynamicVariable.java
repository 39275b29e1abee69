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
     * What the variable is in a stock and flow diagram.
     */
    public enum Kind {
        /** Accumulates its flows from its initial value, its formula. */
        STOCK,
        /** Fills or drains stocks at the rate its formula gives. */
        FLOW,
        /** Any other variable given by a formula. */
        AUXILIARY
    }

    private Kind kind = Kind.AUXILIARY;

    /**
     * The formula in Java; for a stock, its initial value.
     */
    private String formula = ""; //$NON-NLS-1$

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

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
