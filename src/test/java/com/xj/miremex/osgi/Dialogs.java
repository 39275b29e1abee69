package com.xj.miremex.osgi;

import static org.junit.Assert.assertTrue;

import com.miremex.ui.DialogMessages;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers a dialog that the program opens modally, as the user would: a display timer polls for
 * its shell and hands it to the answer once it shows. An answer that fails closes the dialog, so
 * that the program goes on; {@link #done()} throws its failure.
 */
public final class Dialogs {

    private boolean shown;
    private boolean stopped;
    private Throwable failure;

    private Dialogs() {
    }

    /** Answers the next active shell that passes the check. */
    public static Dialogs answer(final Predicate<Shell> which, final Answer answer) {
        final Dialogs dialogs = new Dialogs();
        final Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                Shell shell = display.getActiveShell();
                if (dialogs.stopped) {
                    return;
                } else if (shell == null || !which.test(shell)) {
                    display.timerExec(100, this);
                    return;
                }
                dialogs.shown = true;
                try {
                    answer.accept(shell);
                } catch (Throwable t) {
                    dialogs.failure = t;
                    shell.close();
                }
            }
        });
        return dialogs;
    }

    /**
     * Answers the licence dialog of LimitationChecker.openChoiceDialog with its first button, which
     * passes no check.
     */
    public static Dialogs refuseLicence() {
        return answer(shell -> shows(shell, DialogMessages.licenseErrorMessage),
                shell -> press(shell, DialogMessages.primaryButtonLabel));
    }

    /**
     * Runs the work that the new Java class and interface actions leave to the UI thread: the Java
     * editor opens, then the model tree, opened to select the new element, stops at its licence
     * check, whose dialog is refused and must show.
     */
    public static void dispatchUntilLicenceStop() throws Throwable {
        Dialogs licence = refuseLicence();
        try {
            while (Display.getCurrent().readAndDispatch()) {
                // the Java editor and the model tree open
            }
        } catch (SWTException stop) {
            // the model tree stops at its licence check
        }
        licence.done();
    }

    /** Stops polling; throws what the answer threw, and tells whether the dialog showed. */
    public boolean stop() throws Throwable {
        stopped = true;
        if (failure != null) {
            throw failure;
        }
        return shown;
    }

    /** Stops polling; throws what the answer threw, and fails if the dialog did not show. */
    public void done() throws Throwable {
        assertTrue("the dialog shows", stop());
    }

    /** Presses the button of the label in the control, which must be enabled. */
    public static void press(Control control, String label) {
        if (control instanceof Button && label.equals(((Button) control).getText())) {
            assertTrue(label + " is enabled", control.isEnabled());
            control.notifyListeners(SWT.Selection, new Event());
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                press(child, label);
            }
        }
    }

    /** Whether the control or one of its descendants is a label that shows the text. */
    public static boolean shows(Control control, String text) {
        if (control instanceof Label && text.equals(((Label) control).getText())) {
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the user does in the dialog. */
    public interface Answer {
        void accept(Shell shell) throws Throwable;
    }
}
