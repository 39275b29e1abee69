package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.util.IdGenerator;

/**
 * Creates the elements of a model.
 */
public final class JavaClassFactory {

    private JavaClassFactory() {
    }

    /**
     * A new element of the class, with a new id.
     *
     * @throws IllegalArgumentException when the class cannot be instantiated
     */
    public static AbstractModelElement create(Class<? extends AbstractModelElement> type) {
        try {
            AbstractModelElement element = type.getDeclaredConstructor().newInstance();
            element.setId(IdGenerator.getId());
            return element;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
