/*
 * Callback given a model element, a property name and new Java text; returns a boolean.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

public interface IJavaEditorListener {

    boolean contentsChanged(AbstractModelElement ame, String propertyName, String contents);
    
}
