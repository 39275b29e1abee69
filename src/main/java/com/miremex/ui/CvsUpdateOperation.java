/*
 * Wraps one CVS update command in the shared operation base: callers set the files to update, and
 * execute passes that same command object, with the inherited global options, to the inherited
 * client.
 */
package com.miremex.ui;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;

public class CvsUpdateOperation extends AbstractCvsOperation {

	private UpdateCommand updateCommand;

	public CvsUpdateOperation(Shell shell, CVSRoot root) {
		super(shell, root);
		this.updateCommand = new UpdateCommand();
	}

	public void setFiles( File[] files ) {
		updateCommand.setFiles(files);
	}

	@Override
	protected void execute() {
		client.executeCommand(updateCommand, globalOptions);
	}

	@Override
	public Command getCommand() {
		return updateCommand;
	}

}
