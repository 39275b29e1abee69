/*
 * Shares a model through the new-location wizard against a fresh local SVN repository. The wizard
 * is stepped page by page through getNextPage and showPage instead of the Next button, and
 * performFinish is called directly. The model folder is then checked to be a working copy, and the
 * import is checked as revision 1 under the model's name.
 */
package com.miremex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Sharing a model in a new SVN location: the model folder is imported and becomes a working copy.
 */
@RunWith(InEquinox.class)
public class NewLocationWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void modelIsImportedIntoTheNewLocationAndBecomesAWorkingCopy() throws Exception {
        // SVNKit creates a file-based repository here, with revision properties enabled and
        // without force.
        SVNURL repository = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repository"), true, false);
        File folder = tmp.newFolder("Traffic");
        // The model folder holds a minimal model file, so the import has content to commit.
        Files.write(new File(folder, "Traffic.alp").toPath(), "<Model/>".getBytes(StandardCharsets.UTF_8));
        Model model = new Model();
        model.setName("Traffic");
        model.setModelFolder(folder.getPath());

        Shell shell = new Shell(Display.getDefault());
        NewLocationWizard wizard = new NewLocationWizard(model);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        IWizardPage page = dialog.getCurrentPage();
        // The first page's combo takes the repository URL.
        Controls.find(page.getControl(), Combo.class).setText(repository.toString());
        page = next(dialog, wizard, page);
        page = next(dialog, wizard, page);
        // The third page's combo gets the text Shared.
        Controls.find(page.getControl(), Combo.class).setText("Shared");
        assertTrue(wizard.canFinish());
        assertTrue(wizard.performFinish());
        dialog.close();
        shell.dispose();

        SvnService svn = SvnService.getInstance();
        assertNotNull(svn.getInfo(folder));
        // The model is imported under a folder named after the model, here repository/Traffic.
        assertTrue(svn.hasAlpLocation(repository.appendPath("Traffic", false)));
        // A fresh repository's first commit is revision 1, so the recorded revision text begins
        // with "1 ".
        assertTrue(model.getSvnFileRevision().startsWith("1 "));
        assertTrue(SvnRepositoryStore.getInstance().containsRepository(repository.toString()));
    }

    /**
     * Advances the wizard the way Next would: the wizard picks the page that follows, and the
     * dialog shows it.
     */
    private static IWizardPage next(WizardDialog dialog, NewLocationWizard wizard, IWizardPage page) {
        IWizardPage next = wizard.getNextPage(page);
        dialog.showPage(next);
        return next;
    }
}
