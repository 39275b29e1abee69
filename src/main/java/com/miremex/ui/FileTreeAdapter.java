/*
 * Gives a file or folder the adapter interfaces that a workbench tree needs, including deferred
 * fetching. Both getChildren and the background fetchDeferredChildren go through loadChildren,
 * which lists the folder once, under the object's lock, and caches the result. Each child keeps
 * this item as its parent, so getParent can walk back to the root. Equality and hashing use only
 * the file.
 */
package com.miremex.ui;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A file or folder shown in a tree; a folder's children are read from the disk once, in the
 * background when the tree asks for them. Two adapters of the same file are equal.
 */
public class FileTreeAdapter implements IAdaptable, IDeferredWorkbenchAdapter {

    private final File file;
    private final FileTreeAdapter parentItem;
    /**
     * Null until loadChildren first runs; after that it is never rebuilt, so later changes on disk
     * do not show.
     */
    private FileTreeAdapter[] children;

    public FileTreeAdapter(File file) {
        this(file, null);
    }

    private FileTreeAdapter(File file, FileTreeAdapter parentItem) {
        this.file = file;
        this.parentItem = parentItem;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the folder's item, or null for the root
     */
    public FileTreeAdapter getParentItem() {
        return parentItem;
    }

    /**
     * The files and folders in this folder, sorted by name; none for a file.
     */
    public synchronized Object[] loadChildren() {
        // The method is synchronized, so a background fetch and a UI call cannot both build the
        // cache.
        if (children == null) {
            File[] files = file.listFiles();
            // listFiles gives null for a plain file or a folder it cannot read, so these get no
            // children.
            if (files == null) {
                files = new File[0];
            }
            // File compares by path name, and within one folder the paths differ only in their
            // last name.
            Arrays.sort(files);
            children = new FileTreeAdapter[files.length];
            for (int i = 0; i < files.length; i++) {
                children[i] = new FileTreeAdapter(files[i], this);
            }
        }
        // Returns a copy, so a caller cannot change the cached array.
        return children.clone();
    }

    @Override
    public boolean isContainer() {
        return file.isDirectory();
    }

    @Override
    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        collector.add(loadChildren(), monitor);
        collector.done();
    }

    @Override
    public ISchedulingRule getRule(Object object) {
        // No scheduling rule is given, so fetches are not serialised by one; the lock on
        // loadChildren guards the cache.
        return null;
    }

    @Override
    public Object[] getChildren(Object o) {
        return loadChildren();
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
                isContainer() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
    }

    @Override
    public String getLabel(Object o) {
        return file.getName();
    }

    @Override
    public Object getParent(Object o) {
        return parentItem;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // Any type that this class extends or implements, such as IWorkbenchAdapter, gets this
        // object.
        if (adapter.isInstance(this)) {
            return adapter.cast(this);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // The parent item is ignored, so two items of one file are equal even when they were built
        // under different parents.
        return obj instanceof FileTreeAdapter && ((FileTreeAdapter) obj).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
