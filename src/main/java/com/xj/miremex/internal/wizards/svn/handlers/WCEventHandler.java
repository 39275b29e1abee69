package com.xj.miremex.internal.wizards.svn.handlers;

/**
 * Event handler of the working copy client (add, delete, resolve); it is given no monitor.
 */
public class WCEventHandler extends CommitEventHandler {
}
