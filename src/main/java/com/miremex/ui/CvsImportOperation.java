/*
 * Wraps one CVS import command, set up in the constructor with a fixed log message and the default
 * vendor and release tags. Callers set the module, and execute sends the command through the
 * inherited client with the inherited global options.
 */
package com.miremex.ui;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.importcmd.ImportCommand;

public class CvsImportOperation extends AbstractCvsOperation {

    String vendorTag = "default_vendor";
    String releaseTag = "default_release";
    private ImportCommand importCommand;

    public CvsImportOperation(Shell shell, CVSRoot cvsroot) {
        super(shell, cvsroot);
        importCommand = new ImportCommand();
        importCommand.setLogMessage("empty log nessage");
        // The tags are copied from the fields here, so changing vendorTag or releaseTag after
        // construction does not change the command.
        importCommand.setVendorTag(this.vendorTag);
        importCommand.setReleaseTag(this.releaseTag);
    }

    public void setModule(String moduleName) {
        importCommand.setModule(moduleName);
    }

    @Override
    protected void execute() {
        client.executeCommand(importCommand, globalOptions);
    }

    public Command getCommand() {
        return importCommand;
    }
}
