/*
 * Adapts a model element to the Eclipse property sheet. Descriptors are built from the element's
 * property names, and values are read and written straight through the element's getPropertyValue
 * and setPropertyValue by those names.
 */
package com.xj.miremex.objectmodel.elements;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The properties of a model element as the property sheet and the property commands see them:
 * each is named, and its id is its name.
 */
class ElementPropertySource implements IPropertySource {

    private final AbstractModelElement element;

    ElementPropertySource(AbstractModelElement element) {
        this.element = element;
    }

    @Override
    public Object getEditableValue() {
        return element;
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        String[] names = element.getPropertyNames();
        IPropertyDescriptor[] descriptors = new IPropertyDescriptor[names.length];
        for (int i = 0; i < names.length; i++) {
            // The name serves as both id and label, so the id later passed back to the value
            // methods is that String and the casts below hold.
            descriptors[i] = new PropertyDescriptor(names[i], names[i]);
        }
        return descriptors;
    }

    @Override
    public Object getPropertyValue(Object id) {
        return element.getPropertyValue((String) id);
    }

    @Override
    public boolean isPropertySet(Object id) {
        // A property counts as set whenever its value is not null, so one whose value is null
        // reads as unset.
        return element.getPropertyValue((String) id) != null;
    }

    @Override
    public void resetPropertyValue(Object id) {
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        element.setPropertyValue((String) id, value);
    }
}
