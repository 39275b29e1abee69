/*
 * Tree content provider that reads its structure directly from ITreeNode objects. The children of
 * the input become the root elements, and parent and child lookups delegate to getTreeParent and
 * getTreeChildren. It keeps no state, so input changes and disposal need no work. The input and
 * every element must be ITreeNodes, or the casts fail.
 */
package com.xj.miremex.views.modeltree;

import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ModelTreeViewContentProvider implements ITreeContentProvider {
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }

    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public Object getParent(Object element) {
        assert element instanceof ITreeNode;
        ITreeNode node = (ITreeNode) element;
        return node.getTreeParent();
    }

    public Object[] getChildren(Object parentElement) {
        assert parentElement instanceof ITreeNode;
        ITreeNode node = (ITreeNode) parentElement;
        return node.getTreeChildren();
    }

    public boolean hasChildren(Object element) {
        ITreeNode node = (ITreeNode) element;
        ITreeNode[] children = node.getTreeChildren();
        // A null child array counts as a leaf, just like an empty one.
        if (children != null && children.length > 0)
            return true;
        else
            return false;
    }
}
