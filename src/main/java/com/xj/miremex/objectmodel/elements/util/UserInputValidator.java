package com.xj.miremex.objectmodel.elements.util;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks a value that the user typed for a property of an element before it is set.
 */
public final class UserInputValidator {

    private UserInputValidator() {
    }

    /**
     * The name must be a Java identifier that no other element of its kind in the element's
     * container has; other properties take any value.
     */
    public static IStatus validatePropertyValue(AbstractModelElement element, String propertyName, Object value) {
        if ("Name".equals(propertyName)) { //$NON-NLS-1$
            IContainer container = element.getParent() instanceof IContainer ? (IContainer) element.getParent() : null;
            return ElementNameValidation.elementNameValidation(element.getClass(), (String) value, element, container);
        }
        return Status.OK_STATUS;
    }
}
