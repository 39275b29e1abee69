/*
 * Changes one property of one element through the element's named property accessors. Execute
 * captures the previous value so undo can restore it; redo reapplies the stored new value.
 */
package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.osgi.util.NLS;

/**
 * Sets one named property of one element; undo gives it back the value it had before.
 */
public class ElementPropertyChangeCommand implements ICommand {

    private final AbstractModelElement element;
    private final String propertyName;
    private final Object newValue;
    /**
     * Set by execute, so undo must follow an execute.
     */
    private Object oldValue;

    public ElementPropertyChangeCommand(AbstractModelElement element, String propertyName, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    @Override
    public void execute() {
        // Read before writing; an unknown property name throws here, before anything changes.
        oldValue = element.getPropertyValue(propertyName);
        element.setPropertyValue(propertyName, newValue);
    }

    @Override
    public void undo() {
        element.setPropertyValue(propertyName, oldValue);
    }

    @Override
    public void redo() {
        // The old value captured by execute stays valid, since undo put it back before any redo.
        element.setPropertyValue(propertyName, newValue);
    }

    public AbstractModelElement getElement() {
        return element;
    }

    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public String getCommandName() {
        return NLS.bind(CommandLabels.propertyChangeCommand, propertyName);
    }
}
