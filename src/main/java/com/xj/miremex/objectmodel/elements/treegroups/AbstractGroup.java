package com.xj.miremex.objectmodel.elements.treegroups;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node that groups elements of one kind in the model tree, under the model or agent type that
 * holds them: its tree children are the children of that container that are of its kind, in
 * their order. Two groups of the same kind and name under the same container are equal, so that
 * the tree keeps a group's state when it builds the group again.
 */
public abstract class AbstractGroup implements ITreeNode {

    private final AbstractContainerElement parent;
    private final String name;
    private final Class<? extends AbstractModelElement> kind;

    /**
     * @param parent the model or agent type whose elements the group shows
     * @param name the name shown for the group
     * @param kind the class of the grouped elements
     */
    protected AbstractGroup(AbstractContainerElement parent, String name, Class<? extends AbstractModelElement> kind) {
        this.parent = parent;
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    /**
     * The model or agent type that holds the grouped elements.
     */
    public AbstractContainerElement getParent() {
        return parent;
    }

    @Override
    public ITreeNode getTreeParent() {
        return parent;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        List<ITreeNode> children = new ArrayList<ITreeNode>();
        for (AbstractModelElement child : parent.getChildren()) {
            if (kind.isInstance(child)) {
                children.add(child);
            }
        }
        return children.toArray(new ITreeNode[children.size()]);
    }

    @Override
    public void accept(ITreeNodeVisitor visitor) {
        visitor.visit(this);
        for (ITreeNode child : getTreeChildren()) {
            child.accept(visitor);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractGroup other = (AbstractGroup) obj;
        return other.parent == parent && other.kind == kind && Objects.equals(other.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(parent), kind, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
