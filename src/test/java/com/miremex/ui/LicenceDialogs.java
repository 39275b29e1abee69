package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers, in the tests, the licence dialog of {@code LimitationChecker.openChoiceDialog}: each one
 * that comes, with its two choices, is answered with the first, to exit, which stops at the packed
 * name of what it calls. The licence is not passed.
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
            List<Button> buttons = new ArrayList<Button>();
            if (shell.isVisible() && "MireMex".equals(shell.getText())) { //$NON-NLS-1$
                buttons(shell, buttons);
            }
            List<String> choices = new ArrayList<String>();
            for (Button button : buttons) {
                choices.add(button.getText());
            }
            // the buttons' order on the screen is the platform's
            int exit = choices.indexOf(DialogMessages.primaryButtonLabel);
            if (choices.size() == 2 && exit >= 0 && choices.contains(DialogMessages.licenseButtonLabel)) {
                answered++;
                buttons.get(exit).notifyListeners(SWT.Selection, new Event());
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

    private static void buttons(Control control, List<Button> found) {
        if (control instanceof Button) {
            found.add((Button) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                buttons(child, found);
            }
        }
    }
}
