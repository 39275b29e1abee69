package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNodeVisitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the elements of the object model. Each element but the workspace has a parent. A
 * property change of an element is told to its listeners and then to those of each of its
 * parents, with the element as the event's source.
 */
public abstract class AbstractModelElement implements ITreeNode {

    private long id;
    private String name;
    private AbstractModelElement parent;
    private boolean excludeFromBuild;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (AbstractModelElement element = this; element != null; element = element.getParent()) {
            element.listeners.firePropertyChange(event);
        }
    }

    /**
     * Identifies the element among those of all open models; kept in the model file.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the element is left out of the code generated for its model.
     */
    public boolean isExcludeFromBuild() {
        return excludeFromBuild;
    }

    public AbstractModelElement getParent() {
        return parent;
    }

    public void setParent(AbstractModelElement parent) {
        this.parent = parent;
    }

    /**
     * The model that holds the element: the nearest model among the element and its parents, or
     * null for an element outside any model.
     */
    public Model getModel() {
        AbstractModelElement element = this;
        while (element != null && !(element instanceof Model)) {
            element = element.getParent();
        }
        return (Model) element;
    }

    /**
     * The name of the element's kind, shown to the user.
     */
    public String getObjectTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public ITreeNode getTreeParent() {
        return parent;
    }

    /**
     * None, but for the elements that hold others.
     */
    @Override
    public ITreeNode[] getTreeChildren() {
        return new ITreeNode[0];
    }

    @Override
    public void accept(ITreeNodeVisitor visitor) {
        visitor.visit(this);
        for (ITreeNode child : getTreeChildren()) {
            child.accept(visitor);
        }
    }
}
