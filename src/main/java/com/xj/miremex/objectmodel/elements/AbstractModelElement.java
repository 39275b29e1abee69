package com.xj.miremex.objectmodel.elements;

/**
 * Base of the elements of the object model. Each element but the workspace has a parent.
 */
public abstract class AbstractModelElement {

    private String name;
    private AbstractModelElement parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
