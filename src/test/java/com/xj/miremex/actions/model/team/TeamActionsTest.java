/*
 * Checks the CVS team actions against a real repository that the cvs command-line program builds
 * in a temporary folder. The Growth example file is copied into a source folder, imported into a
 * new repository and checked out into a work folder, and OpenProjectsJob loads the model from
 * there. In the workbench, Share, Commit and Update listen to the window's selection. Showing the
 * model enables Commit and Update but not Share. Each enabled action must then throw
 * IllegalStateException while the LicenceDialogs helper answers the dialogs.
 */
package com.xj.miremex.actions.model.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miremex.ui.LicenceDialogs;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * A model checked out of a local CVS repository, by the cvs program, is shared: Commit and Update
 * follow its selection, Share does not, and Commit and Update then stop at the licence check.
 */
@RunWith(InEquinox.class)
public class TeamActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the command as cvs -d <root>/repository followed by the arguments, which is why three
     * slots come first. It runs the command in the given folder with output on the test's console
     * and fails on any exit code but 0. For example, cvs(work, "checkout", "Growth") runs cvs -d
     * <root>/repository checkout Growth inside work.
     */
    private void cvs(File folder, String... arguments) throws Exception {
        String[] command = new String[arguments.length + 3];
        command[0] = "cvs"; //$NON-NLS-1$
        command[1] = "-d"; //$NON-NLS-1$
        command[2] = new File(tmp.getRoot(), "repository").getPath(); //$NON-NLS-1$
        System.arraycopy(arguments, 0, command, 3, arguments.length);
        assertEquals(0, new ProcessBuilder(command).directory(folder).inheritIO().start().waitFor());
    }

    /**
     * Passes only if run throws IllegalStateException. A normal return means the action got past
     * the licence check and fails the test, and any other exception propagates.
     */
    private static void assertRefused(IAction action) {
        try {
            action.run();
            fail("passed the licence check"); //$NON-NLS-1$
        } catch (IllegalStateException refused) {
            // the licence loop's refusal
        }
    }

    @Test
    public void aCheckedOutModelCanBeCommittedAndUpdatedBehindTheLicence() throws Throwable {
        File source = tmp.newFolder("source"); //$NON-NLS-1$
        try (InputStream growth = getClass().getResourceAsStream("/examples/SD/Growth/Growth.alp")) { //$NON-NLS-1$
            Files.copy(growth, new File(source, "Growth.alp").toPath()); //$NON-NLS-1$
        }
        // init creates the repository, and import stores the source folder as module Growth with
        // vendor tag me and release tag start. checkout then writes Growth/Growth.alp together
        // with the CVS metadata that marks the model as shared.
        cvs(tmp.getRoot(), "init"); //$NON-NLS-1$
        cvs(source, "import", "-m", "first", "Growth", "me", "start"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        File work = tmp.newFolder("work"); //$NON-NLS-1$
        cvs(work, "checkout", "Growth"); //$NON-NLS-1$ //$NON-NLS-2$
        // schedule followed by join loads the model before the workspace is read on the next line.
        OpenProjectsJob open = new OpenProjectsJob(new String[] {new File(work, "Growth/Growth.alp").getPath()}, false, false); //$NON-NLS-1$
        open.schedule();
        open.join();
        final Model model = MiremexWorkspace.getWorkspace().getModels().iterator().next();

        final IAction[] actions = new IAction[3];
        Workbenches.run(window -> {
            ShareAction share = new ShareAction(window);
            window.getSelectionService().addSelectionListener(share);
            CommitAction commit = new CommitAction(window);
            window.getSelectionService().addSelectionListener(commit);
            UpdateAction update = new UpdateAction(window);
            window.getSelectionService().addSelectionListener(update);
            actions[0] = share;
            actions[1] = commit;
            actions[2] = update;
        }, () -> {
            ElementsView.show(model);
            // Share is disabled because the selected model is already under CVS, while Commit and
            // Update follow the shared selection.
            assertFalse(actions[0].isEnabled());
            assertTrue(actions[1].isEnabled());
            assertTrue(actions[2].isEnabled());

            // The helper answers dialogs on this display until stop; the counts going from 2 to 4
            // show that two dialogs are answered for each refused action.
            LicenceDialogs licence = LicenceDialogs.answer(Display.getCurrent());
            assertRefused(actions[1]);
            assertEquals(2, licence.answered());
            assertRefused(actions[2]);
            assertEquals(4, licence.answered());
            licence.stop();
        });
    }
}
