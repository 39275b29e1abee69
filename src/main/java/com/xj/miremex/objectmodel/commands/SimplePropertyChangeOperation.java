package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.util.PropertyNameFormatter;

import org.eclipse.osgi.util.NLS;

/**
 * One change of a text property that a rename makes: the element's name, or a piece of code that
 * names the renamed element. The text before the change is read when the operation is made, so
 * that the rename preview can compare the two.
 */
public class SimplePropertyChangeOperation extends ElementPropertyChangeCommand {

    private final String oldValue;
    private final String newValue;

    public SimplePropertyChangeOperation(AbstractModelElement element, String propertyName, String newValue) {
        super(element, propertyName, newValue);
        Object value = element.getPropertyValue(propertyName);
        this.oldValue = value == null ? "" : value.toString(); //$NON-NLS-1$
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    /**
     * The change as the rename preview lists it: the property and the element it belongs to.
     */
    public String getPropertyNameMessage() {
        return NLS.bind(CommandLabels.propertyOfElement, PropertyNameFormatter.format(getPropertyName()), getElement().getName());
    }
}
