package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element that holds an ordered list of child elements.
 */
public abstract class AbstractContainerElement extends AbstractModelElement implements IContainer {

    private List<AbstractModelElement> children = new ArrayList<AbstractModelElement>();

    @Override
    public ITreeNode[] getTreeChildren() {
        return children.toArray(new ITreeNode[children.size()]);
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Any element but a model, which only the workspace holds, and but this container or one of
     * its parents.
     */
    @Override
    public boolean acceptAsChild(AbstractModelElement element) {
        for (AbstractModelElement e = this; e != null; e = e.getParent()) {
            if (e == element) {
                return false;
            }
        }
        return !(element instanceof Model);
    }

    @Override
    public void addModelElement(AbstractModelElement element) {
        insertBefore(element, null);
    }

    @Override
    public void removeModelElement(AbstractModelElement element) {
        if (children.remove(element)) {
            firePropertyChange("Child removed", element, null);
            element.setParent(null);
        }
    }

    @Override
    public AbstractModelElement getFollowingElement(AbstractModelElement element) {
        int index = children.indexOf(element);
        return index >= 0 && index + 1 < children.size() ? children.get(index + 1) : null;
    }

    @Override
    public void insertBefore(AbstractModelElement element, AbstractModelElement following) {
        int index = following == null ? -1 : children.indexOf(following);
        children.add(index >= 0 ? index : children.size(), element);
        element.setParent(this);
        firePropertyChange("Child added", null, element);
    }

    /**
     * A copy that holds copies of the children.
     */
    @Override
    public AbstractContainerElement clone() throws CloneNotSupportedException {
        AbstractContainerElement copy = (AbstractContainerElement) super.clone();
        copy.children = new ArrayList<AbstractModelElement>();
        for (AbstractModelElement child : children) {
            AbstractModelElement childCopy = child.clone();
            childCopy.setParent(copy);
            copy.children.add(childCopy);
        }
        return copy;
    }

    /**
     * The base name followed by the smallest index from 1 that no child's name has yet.
     */
    public String getFreeElementName(String baseName) {
        for (int index = 1;; index++) {
            String name = baseName + index;
            if (!hasChildNamed(name)) {
                return name;
            }
        }
    }

    private boolean hasChildNamed(String name) {
        for (AbstractModelElement child : children) {
            if (name.equals(child.getName())) {
                return true;
            }
        }
        return false;
    }
}
