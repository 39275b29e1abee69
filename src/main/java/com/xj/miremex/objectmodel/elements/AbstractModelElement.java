package com.xj.miremex.objectmodel.elements;

/**
 * Base of the elements of the object model.
 */
public abstract class AbstractModelElement {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
