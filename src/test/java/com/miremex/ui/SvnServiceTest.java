/*
 * Runs the SVN service on a fresh file-based repository in a temporary folder, without the OSGi
 * runner. It imports a folder holding a model and a text file, lists and checks the repository's
 * locations, and checks the model out. One file is then modified, one added and one deleted. The
 * working copy's status must report each change. The deletion and the addition are scheduled, and
 * a single commit of all three files makes revision 2, after which nothing is outgoing.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.internal.wizards.svn.handlers.StatusHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * The SVN service against a local repository: the calls behind the check-out wizard, the location
 * browser and the commit action.
 */
public class SvnServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importedModelIsListedCheckedOutAndCommitted() throws Exception {
        SVNURL repository = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repository"), true, false);
        File source = tmp.newFolder("source");
        write(new File(source, "Model.alp"), "first");
        write(new File(source, "notes.txt"), "notes");
        SvnService svn = SvnService.getInstance();
        SVNURL modelUrl = repository.appendPath("Model", false);
        // The import makes revision 1, so the later commit is expected to make revision 2.
        svn.importFiles(source, modelUrl, "import", true);

        List<SvnNamedUrl> locations = svn.listLocations(repository);
        assertEquals(1, locations.size());
        assertEquals("Model", new SvnContentProvider(repository).getLabel(locations.get(0)));
        // True for the folder that holds Model.alp, false for the repository root above it.
        assertTrue(svn.hasAlpLocation(modelUrl));
        assertFalse(svn.hasAlpLocation(repository));

        File copy = new File(tmp.getRoot(), "copy");
        svn.checkout(modelUrl, copy, true, new NullProgressMonitor());
        File model = new File(copy, "Model.alp");
        File added = new File(copy, "Added.alp");
        write(model, "second");
        write(added, "added");
        // Removed from disk without svn delete, so the status lists it as missing.
        Files.delete(new File(copy, "notes.txt").toPath());

        StatusHandler status = svn.getStatus(copy);
        assertTrue(svn.isModified(model));
        assertEquals(SVNStatusType.STATUS_MODIFIED, status.getOutgoingFilesMap().get(model));
        assertEquals(SVNStatusType.STATUS_UNVERSIONED, status.getOutgoingFilesMap().get(added));
        assertEquals(List.of(new File(copy, "notes.txt")), status.getMissingFilesList());

        // Scheduling the missing file's deletion and the new file's addition lets one commit carry
        // all three changes.
        svn.delete(new File(copy, "notes.txt"), new NullProgressMonitor());
        svn.add(added, new NullProgressMonitor());
        assertEquals(2, svn.commit(new File[] {model, added, new File(copy, "notes.txt")}, "change",
                new NullProgressMonitor()).getNewRevision());
        assertFalse(svn.getStatus(copy).hasOutGoingChanges());
    }

    /**
     * Writes the text as UTF-8, creating the file or replacing its content.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
