/*
 * Groups commands so the command stack keeps them as one undo entry: execute, undo and redo are
 * passed on to the held commands in turn. The reverse undo order lets each command be undone
 * against the state it left behind.
 */
package com.xj.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Commands run as one change: executed and redone in the order they were added, undone in the
 * reverse order.
 */
public class CompoundCommand implements ICommand {

    /**
     * Returned as the command name; it may be null, as in a property change's inner compound,
     * which is never named.
     */
    private final String name;
    private final List<ICommand> commands = new ArrayList<ICommand>();

    public CompoundCommand(String name) {
        this.name = name;
    }

    public CompoundCommand(String name, Collection<? extends ICommand> commands) {
        this(name);
        addCommands(commands);
    }

    public void addCommand(ICommand command) {
        commands.add(command);
    }

    /**
     * Appended after any commands already held, in the collection's iteration order.
     */
    public void addCommands(Collection<? extends ICommand> commands) {
        this.commands.addAll(commands);
    }

    @Override
    public void execute() {
        for (ICommand command : commands) {
            command.execute();
        }
    }

    @Override
    public void undo() {
        // Last added is undone first: with A then B, B is undone, then A.
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }

    @Override
    public void redo() {
        for (ICommand command : commands) {
            command.redo();
        }
    }

    @Override
    public String getCommandName() {
        return name;
    }
}
