/*
 * Checks the lock and unlock actions as listeners on a list viewer's selection. Selecting two
 * shapes enables Lock alone. Running it locks both shapes and swaps which action is enabled, and
 * running Unlock swaps everything back.
 */
package com.xj.miremex.actions.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Text;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Locking | Lock and Unlock on two shapes selected in the model tree.
 */
@RunWith(InEquinox.class)
public class LockActionTest {

    @Test
    public void selectedShapesAreLockedThenUnlocked() {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        model.addModelElement(main);
        Text title = new Text();
        main.addModelElement(title);
        Text note = new Text();
        main.addModelElement(note);
        // The shell exists only to host the viewer whose selection events drive the actions, and
        // it is disposed at the end.
        Shell shell = new Shell(Display.getDefault());
        ListViewer viewer = new ListViewer(shell);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // With ArrayContentProvider the array itself is the list's content, so both shapes are
        // elements the selection below can name.
        viewer.setInput(new Object[] {title, note});
        // as ModelTreeView.createActions makes them and wires them to its viewer
        LockAction lockAction = new LockAction();
        UnlockAction unlockAction = new UnlockAction();
        viewer.addSelectionChangedListener(lockAction);
        viewer.addSelectionChangedListener(unlockAction);
        // Setting the selection notifies both listeners, which is the only event that tells the
        // actions what is selected.
        viewer.setSelection(new StructuredSelection(new Object[] {title, note}));

        assertTrue(lockAction.isEnabled());
        assertFalse(unlockAction.isEnabled());
        lockAction.run();
        assertTrue(title.isLocked() && note.isLocked());
        // No new selection event is sent after the run, yet Lock is expected to be disabled
        // already.
        assertFalse(lockAction.isEnabled());

        assertTrue(unlockAction.isEnabled());
        unlockAction.run();
        assertFalse(title.isLocked() || note.isLocked());
        assertTrue(lockAction.isEnabled());
        shell.dispose();
    }
}
