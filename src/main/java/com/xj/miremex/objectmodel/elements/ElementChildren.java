package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ordered children of a container element. Each child added or removed is told to the
 * container's listeners, as "Child added" with the child as new value or "Child removed" with it
 * as old value.
 */
public final class ElementChildren {

    private final AbstractModelElement owner;
    private final List<AbstractModelElement> children = new ArrayList<AbstractModelElement>();

    public ElementChildren(AbstractModelElement owner) {
        this.owner = owner;
    }

    public List<AbstractModelElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public ITreeNode[] getTreeChildren() {
        return children.toArray(new ITreeNode[children.size()]);
    }

    /**
     * Adds the element before the given child, or as the last child when that is null or not a
     * child.
     */
    public void insertBefore(AbstractModelElement element, AbstractModelElement following) {
        int index = following == null ? -1 : children.indexOf(following);
        children.add(index >= 0 ? index : children.size(), element);
        element.setParent(owner);
        owner.firePropertyChange("Child added", null, element); //$NON-NLS-1$
    }

    public void remove(AbstractModelElement element) {
        if (children.remove(element)) {
            owner.firePropertyChange("Child removed", element, null); //$NON-NLS-1$
            element.setParent(null);
        }
    }

    /**
     * The child after the given one, or null when it is the last.
     */
    public AbstractModelElement getFollowingElement(AbstractModelElement element) {
        int index = children.indexOf(element);
        return index >= 0 && index + 1 < children.size() ? children.get(index + 1) : null;
    }

    /**
     * Copies of the children, in their order, as the children of the copy of their container.
     */
    public ElementChildren copyFor(AbstractModelElement ownerCopy) throws CloneNotSupportedException {
        ElementChildren copy = new ElementChildren(ownerCopy);
        copy.children.addAll(AbstractModelElement.cloneAll(children, ownerCopy));
        return copy;
    }
}
