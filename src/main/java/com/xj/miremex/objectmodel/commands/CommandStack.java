package com.xj.miremex.objectmodel.commands;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The commands executed on the open models, to undo and redo: undo takes the last command
 * executed or redone, redo the last one undone. Executing a new command forgets what was undone.
 */
public class CommandStack {

    private final Deque<ICommand> undoCommands = new ArrayDeque<ICommand>();
    private final Deque<ICommand> redoCommands = new ArrayDeque<ICommand>();
    private final List<ICommandStackListener> listeners = new CopyOnWriteArrayList<ICommandStackListener>();

    public void addCommandStackListener(ICommandStackListener listener) {
        listeners.add(listener);
    }

    public void removeCommandStackListener(ICommandStackListener listener) {
        listeners.remove(listener);
    }

    public void execute(ICommand command) {
        run(command::execute);
        undoCommands.push(command);
        redoCommands.clear();
        fireStackChanged();
    }

    public boolean canUndo() {
        return !undoCommands.isEmpty();
    }

    public boolean canRedo() {
        return !redoCommands.isEmpty();
    }

    /**
     * @return the command that undo would take, or null when there is nothing to undo
     */
    public ICommand getUndoCommand() {
        return undoCommands.peek();
    }

    /**
     * @return the command that redo would take, or null when there is nothing to redo
     */
    public ICommand getRedoCommand() {
        return redoCommands.peek();
    }

    /**
     * @throws java.util.NoSuchElementException when there is nothing to undo
     */
    public void undo() {
        ICommand command = undoCommands.element();
        run(command::undo);
        redoCommands.push(undoCommands.pop());
        fireStackChanged();
    }

    /**
     * @throws java.util.NoSuchElementException when there is nothing to redo
     */
    public void redo() {
        ICommand command = redoCommands.element();
        run(command::redo);
        undoCommands.push(redoCommands.pop());
        fireStackChanged();
    }

    private void run(Runnable change) {
        for (ICommandStackListener listener : listeners) {
            listener.startExecution();
        }
        try {
            change.run();
        } finally {
            for (ICommandStackListener listener : listeners) {
                listener.endExecution();
            }
        }
    }

    private void fireStackChanged() {
        for (ICommandStackListener listener : listeners) {
            listener.stackChanged();
        }
    }
}
