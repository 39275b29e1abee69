package com.xj.miremex.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import com.miremex.ui.UiMessages;

/**
 * Writes messages and errors to the log of a plug-in and shows errors to the user.
 */
public final class ErrorHandlingUtils {

    private ErrorHandlingUtils() {
    }

    public static void log(Plugin plugin, String message) {
        log(plugin, IStatus.INFO, message);
    }

    /**
     * @param severity one of the IStatus severities
     */
    public static void log(Plugin plugin, int severity, String message) {
        log(plugin, new Status(severity, pluginId(plugin), message));
    }

    public static void log(Plugin plugin, Throwable t) {
        log(plugin, String.valueOf(t.getMessage()), t);
    }

    public static void log(Plugin plugin, String message, Throwable t) {
        log(plugin, new Status(IStatus.ERROR, pluginId(plugin), message, t));
    }

    public static void showErrorDialog(Plugin plugin, String message) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(Display.getDefault().getActiveShell(), UiMessages.ERROR_TITLE, message);
            }
        });
    }

    /**
     * Logs the error and shows the message with the error's details.
     */
    public static void showErrorDialog(Plugin plugin, String message, Throwable t) {
        final IStatus status = new Status(IStatus.ERROR, pluginId(plugin), String.valueOf(t.getMessage()), t);
        log(plugin, status);
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                ErrorDialog.openError(Display.getDefault().getActiveShell(), UiMessages.ERROR_TITLE, message, status);
            }
        });
    }

    private static String pluginId(Plugin plugin) {
        return plugin != null && plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : "com.xj.miremex.ui"; //$NON-NLS-1$
    }

    /**
     * Outside a running platform (the plug-in is not started) the status goes to the error stream.
     */
    private static void log(Plugin plugin, IStatus status) {
        if (plugin != null && plugin.getBundle() != null) {
            plugin.getLog().log(status);
        } else {
            System.err.println(status.getMessage());
            if (status.getException() != null) {
                status.getException().printStackTrace();
            }
        }
    }
}
