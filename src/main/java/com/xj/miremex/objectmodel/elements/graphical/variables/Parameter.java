package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.util.IdGenerator;

/**
 * A parameter of an agent type: a value given to each agent when it is made, with a default, and
 * edited at run time with its editor.
 */
public class Parameter extends Variable {

    static {
        declareProperty(Parameter.class, "Default Value", Parameter::getDefaultValue, (p, v) -> p.setDefaultValue((String) v)); //$NON-NLS-1$
    }

    private String defaultValue;
    private ParameterEditor paramEditor = createEditor();

    private ParameterEditor createEditor() {
        ParameterEditor editor = new ParameterEditor();
        editor.setId(IdGenerator.getId());
        editor.setParent(this);
        return editor;
    }

    /**
     * The Java expression of the value an agent gets when none is given, or null.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The editor of the parameter, which has it as its parent.
     */
    public ParameterEditor getParamEditor() {
        return paramEditor;
    }

    /**
     * The copy has a copy of the editor.
     */
    @Override
    public Parameter clone() throws CloneNotSupportedException {
        Parameter copy = (Parameter) super.clone();
        copy.paramEditor = paramEditor.clone();
        copy.paramEditor.setParent(copy);
        return copy;
    }
}
