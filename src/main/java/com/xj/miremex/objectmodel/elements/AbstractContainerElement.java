package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

/**
 * An element that holds an ordered list of child elements.
 */
public abstract class AbstractContainerElement extends AbstractModelElement implements IContainer {

    private ElementChildren children = new ElementChildren(this);

    @Override
    public ITreeNode[] getTreeChildren() {
        return children.getTreeChildren();
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        return children.getChildren();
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
        children.remove(element);
    }

    @Override
    public AbstractModelElement getFollowingElement(AbstractModelElement element) {
        return children.getFollowingElement(element);
    }

    @Override
    public void insertBefore(AbstractModelElement element, AbstractModelElement following) {
        children.insertBefore(element, following);
    }

    /**
     * A copy that holds copies of the children.
     */
    @Override
    public AbstractContainerElement clone() throws CloneNotSupportedException {
        AbstractContainerElement copy = (AbstractContainerElement) super.clone();
        copy.children = children.copyFor(copy);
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
        for (AbstractModelElement child : getChildren()) {
            if (name.equals(child.getName())) {
                return true;
            }
        }
        return false;
    }
}
