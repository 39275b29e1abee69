/*
 * Drives Save As, Close and Open through their actions and the native file dialogs. The test
 * builds a dirty model with an agent type and a parameter, makes the actions for the window and
 * selects the parameter. Before each action that opens a file dialog, answerFileDialog queues
 * timed key presses that enter the copy's path and confirm it. It then checks that the file
 * exists, the model takes the new path and is clean, closing leaves no models, and opening the
 * copy gives back the name, the parameter and its default value.
 */
package com.xj.miremex.actions.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * A model saved under another name with File | Save As, closed, and opened again from that file
 * with File | Open.
 */
@RunWith(InEquinox.class)
public class SaveAsActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned inside the first lambda and used in the second, which local variables cannot be,
     * since a lambda may only capture effectively final locals.
     */
    private SaveAsAction saveAsAction;
    private CloseAction closeAction;
    private OpenModelAction openModelAction;

    @Test
    public void aModelSavedAsAnotherFileIsClosedAndOpensAgainFromIt() throws Throwable {
        Model model = new Model();
        model.setName("Shop");
        // Starting file name, which Save As replaces with the copy's path.
        model.setFileName(new File(folder.getRoot(), "shop.alp").getPath());
        model.setModelFolder(folder.getRoot().getPath());
        ActiveObjectClass customer = new ActiveObjectClass();
        customer.setName("Customer");
        model.addModelElement(customer);
        Parameter patience = new Parameter();
        patience.setName("patience");
        patience.setDefaultValue("5");
        customer.addModelElement(patience);
        MiremexWorkspace.getWorkspace().addModelElement(model);
        // Dirty before Save As, so the clean state afterwards shows the save took place.
        model.setDirty(true);
        File copy = new File(folder.getRoot(), "copy.alp");

        Workbenches.run(window -> {
            // as MireMexActionBarAdvisor.makeActions makes them
            openModelAction = new OpenModelAction();
            saveAsAction = new SaveAsAction(window);
            window.getSelectionService().addSelectionListener(saveAsAction);
            closeAction = new CloseAction(window);
            window.getSelectionService().addSelectionListener(closeAction);
        }, () -> {
            // Showing the parameter selects it, which enables both window-listening actions for
            // its model.
            ElementsView.show(patience);
            assertTrue(saveAsAction.isEnabled());
            assertTrue(closeAction.isEnabled());

            // Queued before run opens the dialog: the MOD1 and A chord, then the path, then Enter,
            // pressed once a window has the focus.
            answerFileDialog(copy.getPath(), SWT.MOD1, 'a');
            saveAsAction.run();
            assertTrue(copy.isFile());
            assertEquals(copy.getAbsolutePath(), model.getFileName());
            assertFalse(model.isDirty());

            closeAction.run();
            assertTrue(MiremexWorkspace.getWorkspace().getModels().isEmpty());

            // Here two chords, ALT with HOME and then MOD1 with L, come before the path and Enter.
            answerFileDialog(copy.getPath(), SWT.ALT, SWT.HOME, SWT.MOD1, 'l');
            openModelAction.run();
            assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
            Model reopened = MiremexWorkspace.getWorkspace().getModels().iterator().next();
            assertEquals(copy.getAbsolutePath(), reopened.getFileName());
            assertEquals("Shop", reopened.getName());
            Parameter reopenedPatience = (Parameter) reopened.getActiveObjectClasses().get(0).getChildren().get(0);
            assertEquals("patience", reopenedPatience.getName());
            assertEquals("5", reopenedPatience.getDefaultValue());
        });
    }

    /**
     * Answers the native file dialog that the action opens next as the user would: presses each
     * chord of a modifier and a key, types the path and presses Enter, half a second apart, in the
     * dialog's event loop. A step is tried again while no window has the focus.
     */
    private static void answerFileDialog(String path, int... chords) {
        final Display display = Display.getCurrent();
        final List<int[]> steps = new ArrayList<int[]>();
        // Chords come in modifier and key pairs, for example (ALT, HOME, MOD1, 'l') gives two
        // steps, so the count must be even.
        for (int i = 0; i < chords.length; i += 2) {
            steps.add(new int[] {chords[i], chords[i + 1]});
        }
        // The whole path is one step; its characters are typed one after another, because the
        // first has no modifier bit.
        steps.add(path.chars().toArray());
        steps.add(new int[] {SWT.CR});
        // Every 500 ms the first step is tried and dropped only once it was pressed, so a step is
        // retried until it succeeds; rescheduling stops when no steps remain.
        display.timerExec(500, new Runnable() {
            @Override
            public void run() {
                if (press(display, steps.get(0))) {
                    steps.remove(0);
                }
                if (!steps.isEmpty()) {
                    display.timerExec(500, this);
                }
            }
        });
    }

    /**
     * Presses the keys, together when the first is a modifier, else one after the other.
     *
     * @return false when no window has the focus to take them
     */
    private static boolean press(Display display, int[] keys) {
        // For a chord all keys go down and then come up in reverse order; otherwise each key goes
        // down and up before the next.
        boolean chord = (keys[0] & SWT.MODIFIER_MASK) != 0;
        for (int key : keys) {
            // A failed key-down ends the step with false so it is retried whole, and keys already
            // pressed in it are posted again.
            if (!post(display, SWT.KeyDown, key)) {
                return false;
            }
            if (!chord) {
                post(display, SWT.KeyUp, key);
            }
        }
        for (int i = keys.length - 1; chord && i >= 0; i--) {
            post(display, SWT.KeyUp, keys[i]);
        }
        return true;
    }

    private static boolean post(Display display, int type, int key) {
        Event event = new Event();
        event.type = type;
        event.keyCode = key;
        // The key code is also used as the character; for SWT.CR this is the carriage return, and
        // for letters and path characters it is the character typed.
        event.character = (char) key;
        return display.post(event);
    }
}
