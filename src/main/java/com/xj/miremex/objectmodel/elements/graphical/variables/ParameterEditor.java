package com.xj.miremex.objectmodel.elements.graphical.variables;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * How the parameter that holds it is edited at run time: the control, its label, the values it
 * offers, and the section of the parameters' page it starts.
 */
public class ParameterEditor extends AbstractModelElement {

    private EditorControlEnum editorContolType = EditorControlEnum.TEXT_BOX;
    private String label;
    private String startSectionWithName = ""; //$NON-NLS-1$
    private List<PredefParamValue> predefParamValues = new ArrayList<PredefParamValue>();

    public EditorControlEnum getEditorContolType() {
        return editorContolType;
    }

    /**
     * The label shown beside the control, or null for the parameter's name.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The title of the section that the parameter starts on the parameters' page, or "" when it
     * starts none.
     */
    public String getStartSectionWithName() {
        return startSectionWithName;
    }

    public void setStartSectionWithName(String startSectionWithName) {
        this.startSectionWithName = startSectionWithName;
    }

    /**
     * The values the control offers, in order; each has this editor as its parent.
     */
    public List<PredefParamValue> getPredefParamValues() {
        return predefParamValues;
    }

    /**
     * The copy has copies of the offered values.
     */
    @Override
    public ParameterEditor clone() throws CloneNotSupportedException {
        ParameterEditor copy = (ParameterEditor) super.clone();
        copy.predefParamValues = new ArrayList<PredefParamValue>();
        for (PredefParamValue value : predefParamValues) {
            PredefParamValue valueCopy = (PredefParamValue) value.clone();
            valueCopy.setParent(copy);
            copy.predefParamValues.add(valueCopy);
        }
        return copy;
    }
}
