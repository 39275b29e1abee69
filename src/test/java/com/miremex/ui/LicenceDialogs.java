package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers, in the tests, the licence dialog of {@code LimitationChecker.openChoiceDialog}: each one
 * that comes, with its two choices, is answered with the first (0), whose call is packed, so that
 * the job stops there. The licence is not passed.
 */
public final class LicenceDialogs implements Runnable {

    private final Display display;
    private int answered;
    private boolean stopped;

    private LicenceDialogs(Display display) {
        this.display = display;
    }

    /**
     * Starts answering the licence dialogs that come in the UI thread of the display.
     */
    public static LicenceDialogs answer(Display display) {
        LicenceDialogs dialogs = new LicenceDialogs(display);
        display.asyncExec(dialogs);
        return dialogs;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        display.timerExec(100, this);
        for (Shell shell : display.getShells()) {
            Button first = Controls.find(shell, Button.class, b -> DialogMessages.primaryButtonLabel.equals(b.getText()));
            Button second = Controls.find(shell, Button.class, b -> DialogMessages.licenseButtonLabel.equals(b.getText()));
            if (shell.isVisible() && "MireMex".equals(shell.getText()) && first != null && second != null) { //$NON-NLS-1$
                answered++;
                first.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
    }

    /**
     * The number of licence dialogs answered.
     */
    public int answered() {
        return answered;
    }

    /**
     * Stops answering.
     */
    public void stop() {
        stopped = true;
    }
}
