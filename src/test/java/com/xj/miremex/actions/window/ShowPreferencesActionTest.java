package com.xj.miremex.actions.window;

import static org.junit.Assert.assertEquals;

import com.miremex.ui.Controls;
import com.miremex.ui.MireMexPreferencesDialog;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tools | Preferences, made as the action bar makes it: the connection settings entered in the
 * dialog are saved and shown when it opens again; a port out of range is refused. Autosave's
 * interval, never set, shows the period that autosave runs with.
 */
@RunWith(InEquinox.class)
public class ShowPreferencesActionTest {

    /**
     * Runs the action and hands the dialog's shell, once open, to the answer; the answer closes it.
     */
    private static void open(ShowPreferencesAction action, final Consumer<Shell> answer) {
        final Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                Shell shell = display.getActiveShell();
                if (shell == null || !(shell.getData() instanceof MireMexPreferencesDialog)) {
                    display.timerExec(100, this);
                    return;
                }
                answer.accept(shell);
            }
        });
        action.run();
    }

    /** The controls of the connection tab: the box that enables it, then the host, port, user, password. */
    private static List<Control> connection(Shell shell) {
        Control folder = shell;
        while (!(folder instanceof CTabFolder)) {
            folder = ((Composite) folder).getChildren()[0];
        }
        List<Control> controls = new ArrayList<Control>();
        for (Control control : ((Composite) ((CTabFolder) folder).getItem(1).getControl()).getChildren()) {
            if (control instanceof Button || control instanceof Text) {
                controls.add(control);
            }
        }
        return controls;
    }

    private static void type(Control port, String text) {
        port.notifyListeners(SWT.FocusIn, new Event());
        ((Text) port).setText(text);
        port.notifyListeners(SWT.FocusOut, new Event());
    }

    @Test
    public void connectionSettingsAreSavedAndShownAgain() throws Throwable {
        final ShowPreferencesAction action = new ShowPreferencesAction();
        Workbenches.run(() -> {
            final List<String> shown = new ArrayList<String>();
            final List<Integer> autosave = new ArrayList<Integer>();
            open(action, shell -> {
                // autosave's interval, never set here, shows the period that it runs with
                for (boolean period : new boolean[] {true, false}) {
                    autosave.add(Controls.find(shell, Spinner.class,
                            s -> (s.getMaximum() == MireMexPreferencesDialog.maxAutosavePeriod) == period).getSelection());
                }
                List<Control> controls = connection(shell);
                ((Button) controls.get(0)).setSelection(true);
                controls.get(0).notifyListeners(SWT.Selection, new Event());
                ((Text) controls.get(1)).setText("127.0.0.1"); //$NON-NLS-1$
                type(controls.get(2), "3128"); //$NON-NLS-1$
                type(controls.get(2), "70000"); //$NON-NLS-1$
                shown.add(((Text) controls.get(2)).getText());
                ((Text) controls.get(3)).setText("ann"); //$NON-NLS-1$
                ((Text) controls.get(4)).setText("secret"); //$NON-NLS-1$
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            });
            assertEquals(List.of("3128"), shown); //$NON-NLS-1$
            assertEquals(2, autosave.size());
            assertEquals(autosave.get(0), autosave.get(1));

            shown.clear();
            open(action, shell -> {
                List<Control> controls = connection(shell);
                shown.add(String.valueOf(((Button) controls.get(0)).getSelection()));
                for (Control text : controls.subList(1, 5)) {
                    shown.add(((Text) text).getText());
                }
                shell.close();
            });
            assertEquals(List.of("true", "127.0.0.1", "3128", "ann", "secret"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        });
    }
}
