package com.xj.miremex.objectmodel.elements.treegroups;

/**
 * Visits the nodes of the model tree.
 */
public interface ITreeNodeVisitor {

    void visit(ITreeNode treeNode);
}
