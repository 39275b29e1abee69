/*
 * Runs a CVS commit. setFiles and setMessage change one CommitCommand in place, and execute hands
 * that command to the inherited client with the inherited global options. Whatever was set before
 * execute runs is what gets committed.
 */
package com.miremex.ui;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;

public class CommitPanel extends AbstractCvsOperation {

    private CommitCommand commitCommand = new CommitCommand();

    public CommitPanel(Shell parentShell, CVSRoot root) {
        super(parentShell, root);
    }

    public void setFiles(File[] files) {
        commitCommand.setFiles(files);
    }

    public void setMessage(String message) {
        commitCommand.setMessage(message);
    }

    @Override
    protected void execute() {
        client.executeCommand(commitCommand, globalOptions);
    }

    @Override
    public Command getCommand() {
        return commitCommand;
    }
}
