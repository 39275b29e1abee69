package com.xj.miremex.objectmodel.commands;

/**
 * A command that runs further commands added to it, after its own change.
 */
public interface IHasExtraCommand {

    void addExtraCommand(ICommand command);
}
