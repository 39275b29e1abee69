package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IOrderableContainer;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A shape that holds other elements, in an order that the user may change: a group of shapes or
 * a GIS map. A copy of it holds copies of its elements.
 */
public abstract class AbstractShapesContainer extends AbstractShape implements IOrderableContainer {

    private List<AbstractModelElement> children = new ArrayList<AbstractModelElement>();

    @Override
    public List<AbstractModelElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return children.toArray(new ITreeNode[children.size()]);
    }

    @Override
    public void addModelElement(AbstractModelElement element) {
        insertBefore(element, null);
    }

    @Override
    public void removeModelElement(AbstractModelElement element) {
        if (children.remove(element)) {
            firePropertyChange("Child removed", element, null); //$NON-NLS-1$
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
        firePropertyChange("Child added", null, element); //$NON-NLS-1$
    }

    /**
     * A copy that holds copies of the elements.
     */
    @Override
    public AbstractShapesContainer clone() throws CloneNotSupportedException {
        AbstractShapesContainer copy = (AbstractShapesContainer) super.clone();
        copy.children = new ArrayList<AbstractModelElement>();
        for (AbstractModelElement child : children) {
            AbstractModelElement childCopy = child.clone();
            childCopy.setParent(copy);
            copy.children.add(childCopy);
        }
        return copy;
    }
}
