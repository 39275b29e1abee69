package com.xj.miremex.objectmodel.commands;

import org.eclipse.jface.viewers.ISelection;

/**
 * A change of the elements of a selection. The selection is kept, so that the views can show the
 * changed elements again when the change is undone or redone.
 */
public abstract class AbstractChangeCommand implements ICommand {

    private final ISelection selection;

    protected AbstractChangeCommand(ISelection selection) {
        this.selection = selection;
    }

    public ISelection getSelection() {
        return selection;
    }
}
