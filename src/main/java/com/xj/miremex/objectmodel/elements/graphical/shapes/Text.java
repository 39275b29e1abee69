package com.xj.miremex.objectmodel.elements.graphical.shapes;

/**
 * A text shape: a text shown in the presentation.
 */
public class Text extends AbstractShape {

    private String text = ""; //$NON-NLS-1$

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
