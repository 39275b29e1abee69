package com.xj.miremex.objectmodel.commands;

/**
 * Told of each command the command stack executes, undoes or redoes: before it runs, after it
 * has run, and then that the stack has changed.
 */
public interface ICommandStackListener {

    void startExecution();

    void endExecution();

    void stackChanged();
}
