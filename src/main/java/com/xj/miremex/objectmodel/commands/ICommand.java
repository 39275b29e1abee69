package com.xj.miremex.objectmodel.commands;

/**
 * An undoable change of the object model. The command stack executes it once, then undoes and
 * redoes it in turn.
 */
public interface ICommand {

    void execute();

    void undo();

    void redo();

    /**
     * The name of the change, shown to the user in the Undo and Redo menu items.
     */
    String getCommandName();
}
