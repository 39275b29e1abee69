/*
 * Parameter types with the text shown for each: four literal type names and one option-list label
 * taken from CommandStrings.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.draw.util.IHumanReadable;

public enum ParameterType2 implements IHumanReadable {
    INT("int"),
    DOUBLE("double"),
    BOOLEAN("boolean"),
    OPTION_LIST(CommandStrings.optionList),
    STRING("String");

    private String text;

    private ParameterType2(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
