package com.miremex.ui;

import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.createnew.AbstractNewAction;
import com.xj.miremex.actions.createnew.NewDimensionAction;
import com.xj.miremex.actions.createnew.NewOptionsListAction;
import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.actions.model.team.CheckOutAction;
import com.xj.miremex.actions.svn.SVNCheckoutAction;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.osgi.Workbenches.ThrowingRunnable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The jobs whose licence loop had no branch for the mode the program starts in (MODE_AUTO), run
 * through their actions in one workbench: each reaches the licence dialog and is refused there,
 * where it spun on the UI thread for ever before.
 */
@RunWith(InEquinox.class)
public class LicenceLoopsTest {

    private static Display display;
    private static volatile boolean closing;
    /** What the job last run threw, or what the answer to its dialog threw. */
    private static Throwable stop;

    @BeforeClass
    public static void openWorkbench() throws Exception {
        CompletableFuture<Display> open = new CompletableFuture<Display>();
        Thread ui = new Thread(() -> {
            try {
                Workbenches.run(() -> {
                    open.complete(Display.getCurrent());
                    while (!closing) {
                        if (!Display.getCurrent().readAndDispatch()) {
                            Display.getCurrent().sleep();
                        }
                    }
                });
            } catch (Throwable t) {
                open.completeExceptionally(t);
            }
        });
        ui.setDaemon(true);
        ui.start();
        display = open.get(2, TimeUnit.MINUTES);
    }

    @AfterClass
    public static void closeWorkbench() {
        closing = true;
        display.wake();
    }

    /**
     * Runs the job in the UI thread, answering its licence dialogs; it must end within a minute,
     * refused: the licence dialog came, and its first choice stopped at its packed call.
     */
    private static void assertRefused(ThrowingRunnable job) throws Exception {
        CompletableFuture<Integer> answered = new CompletableFuture<Integer>();
        display.asyncExec(() -> {
            LicenceDialogs dialogs = LicenceDialogs.answer(display);
            stop = null;
            try {
                job.run();
            } catch (Throwable t) {
                stop = t;
            }
            dialogs.stop();
            answered.complete(dialogs.answered());
        });
        assertTrue(answered.get(1, TimeUnit.MINUTES) > 0);
        assertTrue(String.valueOf(stop), stop instanceof IllegalStateException);
    }

    /**
     * Once a shell that passes the check shows, does the action on it, keeping what that throws,
     * and closes it.
     */
    private static void answer(Predicate<Shell> check, Consumer<Shell> action) {
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && check.test(shell)) {
                        try {
                            action.accept(shell);
                        } catch (Throwable t) {
                            stop = t;
                        }
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Runs the new-element action on a new model selected in a viewer that the action follows, as
     * it follows the model tree, and presses Finish in its wizard once the filler has filled it in.
     */
    private static void finish(Supplier<AbstractNewAction> newAction, Consumer<Shell> filler) throws Exception {
        assertRefused(() -> {
            AbstractNewAction action = newAction.get();
            Model model = new Model();
            Workbenches.select(action, model);
            answer(shell -> shell.getData() instanceof WizardDialog, wizard -> {
                filler.accept(wizard);
                Button finish = Controls.find(wizard, Button.class, b -> IDialogConstants.FINISH_LABEL.equals(b.getText()));
                assertTrue(finish.isEnabled());
                finish.notifyListeners(SWT.Selection, new Event());
            });
            action.run();
        });
    }

    private static IWorkbenchWindow window() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    @Test
    public void aNewDimensionIsRefusedAtFinish() throws Exception {
        finish(NewDimensionAction::new, wizard -> {
            Button range = Controls.find(wizard, Button.class, b -> UiMessages.rangeOption.equals(b.getText()));
            range.setSelection(true);
            range.notifyListeners(SWT.Selection, new Event());
            Label label = Controls.find(wizard, Label.class, l -> UiMessages.rangeLabel.equals(l.getText()));
            Controls.find(label.getParent(), Text.class).setText("1..3"); //$NON-NLS-1$
        });
    }

    @Test
    public void aNewOptionsListIsRefusedAtFinish() throws Exception {
        finish(NewOptionsListAction::new, wizard -> { });
    }

    @Test
    public void aCvsCheckOutIsRefused() throws Exception {
        assertRefused(() -> {
            // the refusal ends in an error message
            answer(shell -> Controls.find(shell, Label.class, l -> DialogMessages.ERROR_MESSAGE.equals(l.getText())) != null,
                    shell -> { });
            new CheckOutAction(window()).run();
        });
    }

    @Test
    public void anSvnCheckOutIsRefused() throws Exception {
        assertRefused(() -> new SVNCheckoutAction(window()).run());
    }

    @Test
    public void theSupportWizardIsRefused() throws Exception {
        assertRefused(() -> new SupportServicesAction(window()).run());
    }
}
