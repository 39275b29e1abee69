package com.xj.miremex.objectmodel.elements.options;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of options, a type whose values are its options, in order. A parameter whose type is
 * the list's name takes one of them.
 */
public class OptionsList extends AbstractModelElement {

    private List<Option> options = new ArrayList<Option>();

    public List<Option> getOptions() {
        return Collections.unmodifiableList(options);
    }

    /**
     * Adds the option after the others.
     */
    public void addOption(Option option) {
        options.add(option);
    }

    /**
     * A copy with copies of the options.
     */
    @Override
    public OptionsList clone() throws CloneNotSupportedException {
        OptionsList copy = (OptionsList) super.clone();
        copy.options = new ArrayList<Option>();
        for (Option option : options) {
            copy.options.add(new Option(option.getName()));
        }
        return copy;
    }
}
