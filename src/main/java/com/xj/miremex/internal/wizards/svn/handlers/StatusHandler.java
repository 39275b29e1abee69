package com.xj.miremex.internal.wizards.svn.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Collects the outgoing changes of a working copy: the status and kind of each changed file, and
 * the files that are missing on disk.
 */
public class StatusHandler implements ISVNStatusHandler {

    private final boolean remote;
    private final HashMap<File, SVNStatusType> outgoingFiles = new HashMap<File, SVNStatusType>();
    private final HashMap<File, SVNNodeKind> filesKinds = new HashMap<File, SVNNodeKind>();
    private final List<File> missingFiles = new ArrayList<File>();

    /**
     * @param remote whether the status in the repository is read instead of the working copy one
     */
    public StatusHandler(boolean remote) {
        this.remote = remote;
    }

    @Override
    public void handleStatus(SVNStatus status) {
        SVNStatusType type = remote ? status.getRemoteNodeStatus() : status.getNodeStatus();
        if (type == null || type == SVNStatusType.STATUS_NORMAL || type == SVNStatusType.STATUS_NONE
                || type == SVNStatusType.STATUS_IGNORED || type == SVNStatusType.STATUS_EXTERNAL) {
            return;
        }
        File file = status.getFile();
        filesKinds.put(file, status.getKind());
        if (type == SVNStatusType.STATUS_MISSING) {
            missingFiles.add(file);
        } else {
            outgoingFiles.put(file, type);
        }
    }

    public boolean hasOutGoingChanges() {
        return !outgoingFiles.isEmpty() || !missingFiles.isEmpty();
    }

    public HashMap<File, SVNStatusType> getOutgoingFilesMap() {
        return outgoingFiles;
    }

    public List<File> getMissingFilesList() {
        return missingFiles;
    }

    public HashMap<File, SVNNodeKind> getFilesKindMap() {
        return filesKinds;
    }
}
