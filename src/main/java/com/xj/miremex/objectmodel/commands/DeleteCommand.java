/*
 * Deletes an element. Execute records its container and next sibling, so undo can reinsert it at
 * its old place.
 */
package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;

import org.eclipse.osgi.util.NLS;

/**
 * Removes an element from the container that holds it; undo puts it back before the child that
 * followed it.
 */
public class DeleteCommand implements ICommand {

    private final AbstractModelElement element;
    private IContainer container;
    private AbstractModelElement following;

    public DeleteCommand(AbstractModelElement element) {
        this.element = element;
    }

    @Override
    public void execute() {
        // Read on every execute, redo included, while the element is still attached; the parent
        // must be a container.
        container = (IContainer) element.getParent();
        following = container.getFollowingElement(element);
        container.removeModelElement(element);
    }

    @Override
    public void undo() {
        // A null following (the element was last) appends it, as addModelElement does.
        container.insertBefore(element, following);
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public String getCommandName() {
        return NLS.bind(CommandLabels.deleteCommand, element.getName());
    }
}
