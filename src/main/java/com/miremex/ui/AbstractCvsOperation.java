package com.miremex.ui;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.connection.StandardScrambler;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

/**
 * One CVS command run against a repository root from a local folder. Subclasses give the command
 * and run it in execute through client, with globalOptions.
 */
public abstract class AbstractCvsOperation {

    private final Shell shell;
    private final CVSRoot root;
    private String password;
    private String localPath;

    protected final CvsClient client = new CvsClient();
    protected final GlobalOptions globalOptions = new GlobalOptions();

    protected AbstractCvsOperation(Shell shell, CVSRoot root) {
        this.shell = shell;
        this.root = root;
        globalOptions.setCVSRoot(root.toString());
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public abstract Command getCommand();

    /**
     * Runs the command; a failure is thrown as CvsOperationException.
     */
    protected abstract void execute();

    /**
     * Runs the operation with the busy cursor on the shell.
     *
     * @return whether the command ran and the server reported success
     */
    public boolean runWithBusyIndicator() {
        final boolean[] result = new boolean[1];
        BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
            @Override
            public void run() {
                try {
                    client.succeeded = false;
                    execute();
                    result[0] = client.succeeded;
                } catch (CvsOperationException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e.getCause());
                }
            }
        });
        return result[0];
    }

    /**
     * Runs commands over a new connection to the root, from the local path.
     */
    protected final class CvsClient {

        private boolean succeeded;

        public boolean executeCommand(Command command, GlobalOptions options) {
            Connection connection = ConnectionFactory.getConnection(root);
            if (password != null && connection instanceof PServerConnection) {
                ((PServerConnection) connection).setEncodedPassword(StandardScrambler.getInstance().scramble(password));
            }
            try {
                connection.open();
                Client cvsClient = new Client(connection, new StandardAdminHandler());
                cvsClient.setLocalPath(localPath);
                succeeded = cvsClient.executeCommand(command, options);
                return succeeded;
            } catch (Exception e) {
                throw new CvsOperationException(e);
            } finally {
                try {
                    connection.close();
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
        }
    }

    /**
     * A CVS command that could not be run or failed on the server.
     */
    public static final class CvsOperationException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        CvsOperationException(Throwable cause) {
            super(cause);
        }
    }
}
