/*
 * Drives a commit page hosted in a PersistentWizardDialog with real SWT events: a tree item is
 * unchecked, a message is typed, finish is pressed, and the page's message and chosen nodes are
 * read back. A second dialog is then opened on the same node tree. It checks that the bounds set
 * before finishing come back, and that unchecking every item leaves the page incomplete. The open
 * helper builds each dialog without blocking, so the test keeps control once the shell is shown.
 */
package com.miremex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * The dialog of the SVN commit, built as SVNCommitAction builds it: it lists the changed files,
 * all checked at first, and opens where it was last closed.
 */
@RunWith(InEquinox.class)
public class PersistentWizardDialogTest {

    private final Shell shell = new Shell(Display.getDefault());

    private final FileNode root = new FileNode(new File("model"), SVNNodeKind.DIR);
    private final FileNode changed = new FileNode(new File("model/Model.alp"), SVNNodeKind.FILE, SVNStatusType.STATUS_MODIFIED);
    private final FileNode added = new FileNode(new File("model/data.txt"), SVNNodeKind.FILE, SVNStatusType.STATUS_UNVERSIONED);

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void commitTakesTheCheckedChangesAndTheMessageAndTheDialogReopensWhereItWasClosed() {
        // Parent and child links are set in both directions before the page is built on root.
        root.setChildren(new FileNode[] { changed, added });
        changed.setParent(root);
        added.setParent(root);
        CommitPage page = new CommitPage(root, "svn://localhost/repo");
        PersistentWizardDialog dialog = open(page);

        Tree tree = Controls.find(dialog.getShell(), Tree.class);
        // The item at index 1 starts checked, as every listed change does.
        TreeItem addedItem = tree.getItem(1);
        assertTrue(addedItem.getChecked());
        addedItem.setChecked(false);
        // setChecked alone fires no event, so a Selection event with detail CHECK is sent by hand
        // for the page's listener to see the change.
        tree.notifyListeners(SWT.Selection, checkEvent(addedItem));
        Controls.find(dialog.getShell(), Text.class).setText("Fix the flow rate");
        assertTrue(page.isPageComplete());

        // The shell gets known bounds just before finishing, so the reopened dialog can be
        // compared against them.
        dialog.getShell().setBounds(40, 50, 520, 410);
        dialog.finishPressed();
        assertEquals("Fix the flow rate", page.getCommitMessage());
        // Only root and the modified file come back, since the unversioned one was unchecked; the
        // directory comes ahead of its child.
        assertArrayEquals(new FileNode[] { root, changed }, page.getFileNodes());

        // The second page has a null URL; only the remembered bounds and the check state matter
        // here.
        CommitPage second = new CommitPage(root, null);
        PersistentWizardDialog again = open(second);
        assertEquals(new Rectangle(40, 50, 520, 410), again.getShell().getBounds());
        Tree secondTree = Controls.find(again.getShell(), Tree.class);
        for (TreeItem item : secondTree.getItems()) {
            item.setChecked(false);
            secondTree.notifyListeners(SWT.Selection, checkEvent(item));
        }
        assertFalse(second.isPageComplete());
        again.close();
    }

    /**
     * Builds the event a click on an item's check box sends: the item plus detail CHECK.
     */
    private static Event checkEvent(TreeItem item) {
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        return event;
    }

    /**
     * Links wizard and dialog both ways, then opens without blocking so open returns with the
     * shell showing.
     */
    private PersistentWizardDialog open(CommitPage page) {
        PageHostWizard wizard = new PageHostWizard(page);
        PersistentWizardDialog dialog = new PersistentWizardDialog(shell, wizard);
        wizard.setDialog(dialog);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }
}
