package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.Expression;

import java.util.LinkedList;
import java.util.List;

/**
 * An expression written by the user for some elements of an array variable: those at its
 * coordinates, one name of a dimension item per dimension of the variable.
 */
public class CustomExpression extends Expression {

    private List<String> coordinates = new LinkedList<String>();

    /**
     * The names of the dimension items the expression is for, in the order of the variable's
     * dimensions.
     */
    public List<String> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<String> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * The copy has its own list of coordinates.
     */
    @Override
    public CustomExpression clone() throws CloneNotSupportedException {
        CustomExpression copy = (CustomExpression) super.clone();
        copy.coordinates = new LinkedList<String>(coordinates);
        return copy;
    }
}
