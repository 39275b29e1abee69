/*
 * Keeps one CheckoutCommand for the operation's lifetime, which setModule fills and execute sends
 * through the inherited client with the inherited global options.
 */
package com.miremex.ui;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;

/**
 * Checks a module out of the repository into the local path.
 */
public class CvsCheckoutOperation extends AbstractCvsOperation {

    private final CheckoutCommand checkoutCommand = new CheckoutCommand();

    public CvsCheckoutOperation(Shell shell, CVSRoot root) {
        super(shell, root);
    }

    /**
     * Set the module before the operation runs, since getCommand returns this same command object.
     */
    public void setModule(String module) {
        checkoutCommand.setModule(module);
    }

    @Override
    protected void execute() {
        client.executeCommand(checkoutCommand, globalOptions);
    }

    @Override
    public Command getCommand() {
        return checkoutCommand;
    }
}
