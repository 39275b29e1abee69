package com.xj.miremex.objectmodel.elements;

import java.util.List;

/**
 * An element of the model tree that holds other elements, in order.
 */
public interface IContainer {

    List<AbstractModelElement> getChildren();

    /**
     * Whether the element may be added to this container.
     */
    boolean acceptAsChild(AbstractModelElement element);

    /**
     * Adds the element as the last child and fires "Child added" with it as new value.
     */
    void addModelElement(AbstractModelElement element);

    /**
     * Removes the child and fires "Child removed" with it as old value.
     */
    void removeModelElement(AbstractModelElement element);

    /**
     * The child after the given one, or null when it is the last.
     */
    AbstractModelElement getFollowingElement(AbstractModelElement element);

    /**
     * Adds the element before the given child, or as the last child when that is null.
     */
    void insertBefore(AbstractModelElement element, AbstractModelElement following);
}
