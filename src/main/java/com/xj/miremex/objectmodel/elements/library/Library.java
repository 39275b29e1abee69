package com.xj.miremex.objectmodel.elements.library;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A library of a model, or one opened in the workspace: model elements packed for use in models.
 */
public class Library extends AbstractModelElement {

    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
}
