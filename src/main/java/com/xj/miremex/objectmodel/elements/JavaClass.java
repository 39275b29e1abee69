package com.xj.miremex.objectmodel.elements;

/**
 * A Java class written by the user in a model.
 */
public class JavaClass extends AbstractModelElement {

    static {
        declareProperty(JavaClass.class, "Text", JavaClass::getText, (c, v) -> c.setText((String) v)); //$NON-NLS-1$
    }

    private String text = ""; //$NON-NLS-1$

    /**
     * @return the source code of the class
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
