/*
 * Runs the CVS import, checkout, commit and update operations against a repository that the
 * external cvs program creates in a temporary folder, so a cvs command must be on the path. setUp
 * initialises the repository and parses its :local: root. Each operation is built from the shell
 * and that root, given a path and either a module or files, and reports success through the
 * boolean of runWithBusyIndicator. The main test imports a file, checks out two working copies,
 * commits an edit made in one copy and updates the other copy until it shows the edit.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.lib.cvsclient.CVSRoot;

/**
 * The CVS operations against a local repository, run by the cvs program.
 */
public class CvsOperationsTest {

    /**
     * TemporaryFolder creates the folders and deletes them after each test, so every test starts
     * with an empty repository.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Shell shell;
    private CVSRoot root;

    @Before
    public void setUp() throws Exception {
        File repository = tmp.newFolder("repository");
        // inheritIO sends the cvs output to the test's console, and an exit code other than 0
        // fails setUp.
        Process init = new ProcessBuilder("cvs", "-d", repository.getPath(), "init").inheritIO().start();
        assertEquals(0, init.waitFor());
        // The local access method points CVS straight at the repository folder, with no server
        // involved.
        root = CVSRoot.parse(":local:" + repository.getPath());
        shell = new Shell(Display.getDefault());
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void importedModelIsCheckedOutCommittedAndUpdated() throws Exception {
        File source = tmp.newFolder("source");
        write(new File(source, "Model.alp"), "first");
        CvsImportOperation importOperation = new CvsImportOperation(shell, root);
        importOperation.setLocalPath(source.getPath());
        importOperation.setModule("model");
        // Imports the contents of source as the module model.
        assertTrue(importOperation.runWithBusyIndicator());

        // Two separate working copies. Each checkout puts the module into a model subfolder of its
        // own folder.
        File first = checkOut("first");
        File second = checkOut("second");
        assertEquals("first", read(new File(first, "model/Model.alp")));

        File changed = new File(second, "model/Model.alp");
        write(changed, "second");
        // CVS sees a file as changed by its time, so the edit is dated after the checkout.
        changed.setLastModified(System.currentTimeMillis() + 5000);
        CommitPanel commit = new CommitPanel(shell, root);
        commit.setLocalPath(new File(second, "model").getPath());
        // Only the edited file is committed, with the local path set to that copy's model folder.
        commit.setFiles(new File[] {changed});
        commit.setMessage("change");
        assertTrue(commit.runWithBusyIndicator());

        CvsUpdateOperation update = new CvsUpdateOperation(shell, root);
        update.setLocalPath(new File(first, "model").getPath());
        // Updates the same file in the first copy, which then holds the text committed from the
        // second copy.
        update.setFiles(new File[] {new File(first, "model/Model.alp")});
        assertTrue(update.runWithBusyIndicator());
        assertEquals("second", read(new File(first, "model/Model.alp")));
    }

    @Test
    public void checkoutOfAMissingModuleFails() throws Exception {
        CvsCheckoutOperation checkout = new CvsCheckoutOperation(shell, root);
        checkout.setLocalPath(tmp.newFolder("work").getPath());
        checkout.setModule("missing");
        // A module that does not exist gives false, not an exception.
        assertFalse(checkout.runWithBusyIndicator());
    }

    /**
     * Creates a new temporary folder, checks the module model out into it and asserts that the
     * checkout succeeded.
     */
    private File checkOut(String folder) throws IOException {
        File work = tmp.newFolder(folder);
        CvsCheckoutOperation checkout = new CvsCheckoutOperation(shell, root);
        checkout.setLocalPath(work.getPath());
        checkout.setModule("model");
        assertTrue(checkout.runWithBusyIndicator());
        return work;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
