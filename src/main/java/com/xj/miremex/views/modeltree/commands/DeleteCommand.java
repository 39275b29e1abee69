package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Delete of the model tree: removes the element like the model's delete command, and on undo puts
 * it back and adds it to the tree's selection, which the tree's compound command then shows.
 */
public class DeleteCommand extends com.xj.miremex.objectmodel.commands.DeleteCommand {

    private final AbstractModelElement element;

    public DeleteCommand(AbstractModelElement element) {
        super(element);
        this.element = element;
    }

    @Override
    public void undo() {
        super.undo();
        CommandUtil.getTreeView().addToSelection(element);
    }
}
