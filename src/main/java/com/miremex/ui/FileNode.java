package com.miremex.ui;

import java.io.File;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * A file or folder of a working copy in the tree of the SVN commit, with its SVN status; a node
 * without a status has no change of its own.
 */
public class FileNode {

    private static final FileNode[] NO_CHILDREN = new FileNode[0];

    private final File file;
    private final SVNNodeKind kind;
    private SVNStatusType status;
    private FileNode parent;
    private FileNode[] children = NO_CHILDREN;

    public FileNode(File file, SVNNodeKind kind) {
        this(file, kind, null);
    }

    public FileNode(File file, SVNNodeKind kind, SVNStatusType status) {
        this.file = file;
        this.kind = kind;
        this.status = status;
    }

    public File getFile() {
        return file;
    }

    public SVNNodeKind getKind() {
        return kind;
    }

    public SVNStatusType getStatus() {
        return status;
    }

    public void setStatus(SVNStatusType status) {
        this.status = status;
    }

    public FileNode getParent() {
        return parent;
    }

    public void setParent(FileNode parent) {
        this.parent = parent;
    }

    public FileNode[] getChildren() {
        return children;
    }

    public void setChildren(FileNode[] children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return file.getName() + (status == null ? "" : " (" + status + ")"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
