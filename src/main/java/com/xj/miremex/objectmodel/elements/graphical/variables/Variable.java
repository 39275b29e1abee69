package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.objectmodel.elements.AccessTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.references.DimensionReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable of an agent type: a field of the class generated for it, of a Java type, possibly an
 * array over dimensions of the model.
 */
public abstract class Variable extends AbstractGraphicalElement implements IGeneratable {

    private String type;
    private AccessTypeEnum accessType = AccessTypeEnum.publicAccess;
    private String customModifierCode;
    private List<DimensionReference> dimensions = new ArrayList<DimensionReference>();

    /**
     * The Java type as written in the code, e.g. "double" or "List<String>".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The access of the generated field; public unless set.
     */
    public AccessTypeEnum getAccessType() {
        return accessType;
    }

    public void setAccessType(AccessTypeEnum accessType) {
        this.accessType = accessType;
    }

    /**
     * Code written before the field's declaration besides its access, e.g. annotations; or null.
     */
    public String getCustomModifierCode() {
        return customModifierCode;
    }

    public void setCustomModifierCode(String customModifierCode) {
        this.customModifierCode = customModifierCode;
    }

    /**
     * The dimensions the variable is an array over, in the order of its indices; empty for a
     * scalar variable.
     */
    public List<DimensionReference> getDimensions() {
        return dimensions;
    }

    public void setDimensionReferences(List<DimensionReference> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * The copy has its own list of dimensions, holding the same references.
     */
    @Override
    public Variable clone() throws CloneNotSupportedException {
        Variable copy = (Variable) super.clone();
        copy.dimensions = new ArrayList<DimensionReference>(dimensions);
        return copy;
    }
}
