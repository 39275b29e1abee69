/*
 * Wraps a CVS add command for the shared CVS operation flow. setFiles fills the command, execute
 * sends it through the inherited client with the inherited global options, and getCommand exposes
 * the same command object.
 */
package com.miremex.ui;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.add.AddCommand;

public class CvsAddDialog extends AbstractCvsOperation {

    /**
     * A single instance, so the files given to setFiles are the ones execute sends.
     */
    private AddCommand addCommand = new AddCommand();

    public CvsAddDialog(Shell shell, CVSRoot cvsRoot) {
        super(shell, cvsRoot);
    }

    public void setFiles(File[] files) {
        addCommand.setFiles(files);
    }

	@Override
    protected void execute() {
		client.executeCommand(addCommand, globalOptions);
	}

    @Override
    public Command getCommand() {
        return addCommand;
    }

}
