/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * The result of a check of a parameter value; its severities are those of
 * org.eclipse.core.runtime.IStatus (0 OK, 1 info, 2 warning, 4 error).
 */
public final class Status {

    public static final int OK = 0;
    public static final int ERROR = 4;

    public static final Status OK_STATUS = new Status(OK, ""); //$NON-NLS-1$

    private final int severity;
    private final String message;

    public Status(int severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
