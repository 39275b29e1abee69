package com.xj.miremex.internal.wizards.svn.handlers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;

/**
 * Shows the file of each SVN event on the progress monitor given last, and cancels the operation
 * when that monitor is cancelled.
 */
public class CommitEventHandler implements ISVNEventHandler {

    private IProgressMonitor monitor;

    public void setMonitor(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handleEvent(SVNEvent event, double progress) {
        if (monitor != null && event.getFile() != null) {
            monitor.subTask(event.getFile().getName());
        }
    }

    @Override
    public void checkCancelled() throws SVNCancelException {
        if (monitor != null && monitor.isCanceled()) {
            throw new SVNCancelException();
        }
    }
}
