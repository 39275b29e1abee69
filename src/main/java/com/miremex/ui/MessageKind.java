package com.miremex.ui;

/**
 * Kinds of messages.
 *
 */
public enum MessageKind {
    /**
     * Survey messages.
     */
    SURVEY,
    /**
     * Notification messages.
     */
    NOTIFICATION
}
