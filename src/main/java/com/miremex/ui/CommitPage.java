/*
 * Shows an SVN commit page with a message box and a check-box tree of the working copy's changes,
 * backed by one set of checked nodes. The tree's check marks are read from that set. Checking or
 * unchecking a node applies the change to its whole subtree and then recomputes whether the page
 * can finish. The message and the checked nodes are read back through the getters.
 */
package com.miremex.ui;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the SVN commit: the changed files of the model's working copy, each checked for the
 * commit at first, and the commit message. The commit needs at least one changed file checked.
 */
public class CommitPage extends ContentWizardPage2 {

    private final FileNode root;
    /**
     * Insertion order is kept, so parents come before their contents in getFileNodes. A node that
     * is checked again while already in the set keeps its place, and adding it twice has no
     * effect.
     */
    private final Set<FileNode> checked = new LinkedHashSet<FileNode>();
    private Text messageText;
    /**
     * Starts empty, so isChanged is false and getCommitMessage never returns null before anything
     * is typed.
     */
    private String commitMessage = ""; //$NON-NLS-1$

    /**
     * @param root the folder of the working copy, with the tree of its changes
     * @param repositoryUrl the repository the changes go to, or null when it is unknown
     */
    public CommitPage(FileNode root, String repositoryUrl) {
        super("SvnCommitPage", ActionLabels.COMMIT_TEXT); //$NON-NLS-1$
        this.root = root;
        // The description shows where the commit goes: the repository URL when it is known, or
        // else the working copy's local path.
        setDescription(repositoryUrl == null ? root.getFile().getPath() : repositoryUrl);
        // Marks the whole tree, the root included, so every file starts out checked.
        checkSubtree(root, true);
    }

    @Override
    public String getPageName() {
        return getName();
    }

    @Override
    public void loadSettings() {
    }

    @Override
    public void createContent(Composite parent) {
        createDescriptionLabel(parent).setText(UiMessages.COMMIT_MESSAGE_LABEL);
        messageText = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
        messageData.heightHint = 60;
        messageText.setLayoutData(messageData);
        // Copies the text on every change so that getCommitMessage keeps working after the
        // dialog's widgets are disposed. Reading a disposed Text would throw.
        messageText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                commitMessage = messageText.getText();
            }
        });

        final CheckboxTreeViewer tree = new CheckboxTreeViewer(parent, SWT.BORDER);
        tree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        tree.setContentProvider(new ITreeContentProvider() {
            // The root's children are the top rows, so the root itself is never shown as a row. It
            // therefore cannot be unchecked and stays in checked.
            public Object[] getElements(Object input) {
                return ((FileNode) input).getChildren();
            }

            public Object[] getChildren(Object element) {
                return ((FileNode) element).getChildren();
            }

            public Object getParent(Object element) {
                return ((FileNode) element).getParent();
            }

            public boolean hasChildren(Object element) {
                // getChildren must return an empty array, not null, for a file, or this check
                // fails.
                return ((FileNode) element).getChildren().length > 0;
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            public void dispose() {
            }
        });
        tree.setLabelProvider(new LabelProvider());
        // The viewer takes its check marks from the checked set, so a refresh redraws them from
        // the set.
        tree.setCheckStateProvider(new ICheckStateProvider() {
            public boolean isChecked(Object element) {
                return checked.contains(element);
            }

            public boolean isGrayed(Object element) {
                return false;
            }
        });
        tree.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // A folder takes its files with it.
                checkSubtree((FileNode) event.getElement(), event.getChecked());
                // checkSubtree changed descendants the viewer does not know about, and refresh
                // re-reads them from the check state provider.
                tree.refresh();
                refreshControls();
            }
        });
        tree.setInput(root);
        tree.expandAll();
    }

    /**
     * Adds or removes the node and then every descendant, depth first. For example, checking
     * folder A with files a1 and a2 adds A, a1, a2 in that order. A node's parent is left
     * unchanged.
     */
    private void checkSubtree(FileNode node, boolean check) {
        if (check) {
            checked.add(node);
        } else {
            checked.remove(node);
        }
        for (FileNode child : node.getChildren()) {
            checkSubtree(child, check);
        }
    }

    @Override
    public boolean isInputValid() {
        // Only nodes with a non-null status count. Folders and the root may have none, so with
        // only them checked the commit cannot finish.
        for (FileNode node : checked) {
            if (node.getStatus() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChanged() {
        // Only a typed message counts as a change here, while changes to the check marks do not.
        return commitMessage.length() > 0;
    }

    @Override
    public void refreshControls() {
        // Called after each check change, so Finish follows whether a node with a status is still
        // checked.
        setPageComplete(isInputValid());
    }

    @Override
    public void createDetails(Composite parent, PersistentWizardDialog wizardDialog) {
    }

    public String getCommitMessage() {
        return commitMessage;
    }

    /**
     * @return the checked files and folders, the working copy's folder included
     */
    public FileNode[] getFileNodes() {
        // The array follows the set's insertion order and holds folders as well as files.
        return checked.toArray(new FileNode[checked.size()]);
    }
}
