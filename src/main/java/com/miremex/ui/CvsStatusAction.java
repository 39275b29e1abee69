/*
 * Runs a CVS status command on the chosen files and turns the server's answer into a
 * CvsFileStatus. The command subclass registers a listener that catches status events during its
 * own run. Each event overwrites the status field, so after the run the field holds the status of
 * the last file reported.
 */
package com.miremex.ui;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.ClientServices;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.status.StatusCommand;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.EventManager;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.file.FileStatus;

/**
 * CVS operation that asks the repository for the status of the selected files; getStatus gives the
 * status the server reported for the last of them, or null before a run or when none came.
 */
public class CvsStatusAction extends AbstractCvsOperation {

    /**
     * Written by the listener during the command's run and cleared by execute; null means no
     * status information arrived.
     */
    private CvsFileStatus status;

    private final StatusCommand statusCommand = new StatusCommand() {
        @Override
        public void execute(ClientServices client, EventManager eventManager) throws CommandException,
                AuthenticationException {
            // The status arrives as file information events of this command's run.
            eventManager.addCVSListener(new CVSAdapter() {
                @Override
                public void fileInfoGenerated(FileInfoEvent e) {
                    // Other info containers arriving on the same event stream are ignored; only
                    // StatusInformation carries a file status.
                    if (e.getInfoContainer() instanceof StatusInformation) {
                        status = toFileStatus(((StatusInformation) e.getInfoContainer()).getStatus());
                    }
                }
            });
            // The listener is added before the base command runs so that events of this run reach
            // it; for files a and b reported as up to date and then as modified, status ends as
            // locally_modifyed.
            super.execute(client, eventManager);
        }
    };

    public CvsStatusAction(Shell shell, CVSRoot root) {
        super(shell, root);
    }

    public void setSelectedFiles(File[] files) {
        statusCommand.setFiles(files);
    }

    /**
     * @return the status of the file as the server last reported it, or null
     */
    public CvsFileStatus getStatus() {
        return status;
    }

    @Override
    protected void execute() {
        // Cleared first so that a run reporting nothing leaves null rather than the previous run's
        // status.
        status = null;
        client.executeCommand(statusCommand, globalOptions);
    }

    @Override
    public Command getCommand() {
        return statusCommand;
    }

    private static CvsFileStatus toFileStatus(FileStatus fileStatus) {
        if (fileStatus == FileStatus.UP_TO_DATE) {
            return CvsFileStatus.up_to_date;
        }
        if (fileStatus == FileStatus.MODIFIED) {
            return CvsFileStatus.locally_modifyed;
        }
        if (fileStatus == FileStatus.NEEDS_CHECKOUT) {
            return CvsFileStatus.needs_checkout;
        }
        if (fileStatus == FileStatus.NEEDS_PATCH) {
            return CvsFileStatus.needs_patch;
        }
        if (fileStatus == FileStatus.NEEDS_MERGE) {
            return CvsFileStatus.needs_merge;
        }
        if (fileStatus == FileStatus.ADDED) {
            return CvsFileStatus.locally_added;
        }
        if (fileStatus == FileStatus.REMOVED) {
            return CvsFileStatus.locally_removed;
        }
        // Both conflict states map to a single value.
        if (fileStatus == FileStatus.HAS_CONFLICTS || fileStatus == FileStatus.UNRESOLVED_CONFLICT) {
            return CvsFileStatus.file_has_conflicts_on_merge;
        }
        // Any status not listed above, including a null one, maps to unknown.
        return CvsFileStatus.unknown;
    }
}
