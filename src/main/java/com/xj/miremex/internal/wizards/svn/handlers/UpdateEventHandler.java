package com.xj.miremex.internal.wizards.svn.handlers;

/**
 * Event handler of checkouts and updates; reset before each one drops the monitor of the one
 * before.
 */
public class UpdateEventHandler extends CommitEventHandler {

    public void reset() {
        setMonitor(null);
    }
}
