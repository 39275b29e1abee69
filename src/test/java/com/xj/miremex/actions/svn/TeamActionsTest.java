package com.xj.miremex.actions.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miremex.ui.LicenceDialogs;
import com.miremex.ui.SvnService;
import com.xj.miremex.actions.model.team.ShareAction;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.ElementsView;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * The team actions of the model menu, wired to the window's selection as the action bar wires
 * them: SVN share and CVS share enable on a model that is not shared, SVN commit and update on one
 * in an SVN working copy; each, run, stops at the licence check.
 */
@RunWith(InEquinox.class)
public class TeamActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Model model(String name, File folder) {
        Model model = new Model();
        model.setName(name);
        model.setModelFolder(folder.getPath());
        model.setFileName(new File(folder, name + ".alp").getPath()); //$NON-NLS-1$
        return model;
    }

    /**
     * Runs the action; the licence dialog must show, and is left by its first button, which ends
     * the run, refused.
     */
    private static void stopsAtLicence(IAction action) {
        LicenceDialogs licence = LicenceDialogs.answer(Display.getCurrent());
        try {
            action.run();
            fail(action.getId() + " ran past the licence check"); //$NON-NLS-1$
        } catch (IllegalStateException refused) {
            // the licence dialog's first button ends the run, at the packed name of its exit
            assertTrue(refused.getCause() instanceof ClassNotFoundException);
        } finally {
            licence.stop();
        }
        assertTrue(licence.answered() > 0);
    }

    @Test
    public void eachTeamActionEnablesOnItsModelAndStopsAtTheLicence() throws Throwable {
        File repository = tmp.newFolder("repository"); //$NON-NLS-1$
        File copy = tmp.newFolder("copy"); //$NON-NLS-1$
        SvnService.getInstance().checkout(SVNRepositoryFactory.createLocalRepository(repository, true, false), copy,
                true, new NullProgressMonitor());
        final Model local = model("Local", tmp.newFolder("local")); //$NON-NLS-1$ //$NON-NLS-2$
        final Model shared = model("Shared", copy); //$NON-NLS-1$

        final IAction[] actions = new IAction[4];
        Workbenches.run(window -> {
            SVNShareAction svnShare = new SVNShareAction(window);
            window.getSelectionService().addSelectionListener(svnShare);
            SVNCommitAction svnCommit = new SVNCommitAction(window);
            window.getSelectionService().addSelectionListener(svnCommit);
            SVNUpdateAction svnUpdate = new SVNUpdateAction(window);
            window.getSelectionService().addSelectionListener(svnUpdate);
            ShareAction cvsShare = new ShareAction(window);
            window.getSelectionService().addSelectionListener(cvsShare);
            actions[0] = svnShare;
            actions[1] = svnCommit;
            actions[2] = svnUpdate;
            actions[3] = cvsShare;
        }, () -> {
            ElementsView view = ElementsView.show(local, shared);
            assertEquals("[true, false, false, true]", enablement(actions)); //$NON-NLS-1$
            stopsAtLicence(actions[0]);
            stopsAtLicence(actions[3]);

            view.getViewer().setSelection(new StructuredSelection(shared));
            // not shared in CVS: CVS share stays enabled
            assertEquals("[false, true, true, true]", enablement(actions)); //$NON-NLS-1$
            stopsAtLicence(actions[1]);
            stopsAtLicence(actions[2]);
        });
    }

    private static String enablement(IAction[] actions) {
        boolean[] enabled = new boolean[actions.length];
        for (int i = 0; i < actions.length; i++) {
            enabled[i] = actions[i].isEnabled();
        }
        return Arrays.toString(enabled);
    }
}
