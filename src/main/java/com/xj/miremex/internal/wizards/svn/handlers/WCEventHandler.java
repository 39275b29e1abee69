package com.xj.miremex.internal.wizards.svn.handlers;

/**
 * Event handler of the working copy client (add, delete, resolve); add and delete give it their
 * monitor for the length of the call.
 */
public class WCEventHandler extends CommitEventHandler {
}
