package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ElementChildren;
import com.xj.miremex.objectmodel.elements.IOrderableContainer;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

/**
 * A shape that holds other elements, in an order that the user may change: a group of shapes or
 * a GIS map. A copy of it holds copies of its elements.
 */
public abstract class AbstractShapesContainer extends AbstractShape implements IOrderableContainer {

    private ElementChildren children = new ElementChildren(this);

    @Override
    public List<AbstractModelElement> getChildren() {
        return children.getChildren();
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return children.getTreeChildren();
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
     * A copy that holds copies of the elements.
     */
    @Override
    public AbstractShapesContainer clone() throws CloneNotSupportedException {
        AbstractShapesContainer copy = (AbstractShapesContainer) super.clone();
        copy.children = children.copyFor(copy);
        return copy;
    }
}
