package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;

import org.eclipse.osgi.util.NLS;

/**
 * Adds a new element to a container, as its last child; undo removes it again.
 */
public class CreateCommand implements ICommand {

    private final IContainer container;
    private final AbstractModelElement element;

    public CreateCommand(IContainer container, AbstractModelElement element) {
        this.container = container;
        this.element = element;
    }

    /**
     * @throws IllegalArgumentException when the container does not accept the element
     */
    @Override
    public void execute() {
        if (!container.acceptAsChild(element)) {
            throw new IllegalArgumentException(NLS.bind(CommandLabels.elementNotAccepted, element.getName()));
        }
        container.addModelElement(element);
    }

    @Override
    public void undo() {
        container.removeModelElement(element);
    }

    @Override
    public void redo() {
        container.addModelElement(element);
    }

    @Override
    public String getCommandName() {
        return NLS.bind(CommandLabels.createCommand, element.getName());
    }
}
