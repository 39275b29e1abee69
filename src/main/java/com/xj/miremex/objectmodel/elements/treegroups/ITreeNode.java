package com.xj.miremex.objectmodel.elements.treegroups;

/**
 * A node of the model tree: the workspace at the root, then the models and their elements.
 */
public interface ITreeNode {

    /**
     * The node above this one, or null for the root.
     */
    ITreeNode getTreeParent();

    /**
     * The nodes below this one, in order; empty for a leaf.
     */
    ITreeNode[] getTreeChildren();

    /**
     * Visits this node, then the nodes below it, depth first.
     */
    void accept(ITreeNodeVisitor visitor);
}
