package com.xj.miremex.objectmodel.support.indication;

import com.miremex.ui.ValidationMessages;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * Checks the names given to model elements: the generated code uses them as Java identifiers, and
 * the elements of one kind in a container need different names.
 */
public final class ElementNameValidation {

    private static final String PLUGIN_ID = "com.xj.miremex.ui"; //$NON-NLS-1$
    private static final String JAVA_LEVEL = JavaCore.VERSION_21;

    private ElementNameValidation() {
    }

    /**
     * The messages name the element's kind by its class.
     */
    public static IStatus elementNameValidation(Class<?> type, String name, AbstractModelElement element, IContainer container) {
        return elementNameValidation(type, name, element, container, type.getSimpleName());
    }

    /**
     * @param element the element being renamed, or null for a new one
     * @param container where the element is or goes, or null when there is none yet
     * @param kind the element's kind as the messages name it
     */
    public static IStatus elementNameValidation(Class<?> type, String name, AbstractModelElement element,
            IContainer container, String kind) {
        if (name == null || name.trim().length() == 0) {
            return error(kind, ValidationMessages.emptyName);
        }
        IStatus status = validateFieldNameForValidJavaIdentifier(name);
        if (!status.isOK()) {
            return error(kind, status.getMessage());
        }
        if (container != null) {
            for (AbstractModelElement child : container.getChildren()) {
                if (child != element && type.isInstance(child) && name.equals(child.getName())) {
                    return error(kind, ValidationMessages.duplicateName);
                }
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Whether the name is a Java identifier and no keyword.
     */
    public static IStatus validateFieldNameForValidJavaIdentifier(String name) {
        return JavaConventions.validateIdentifier(name, JAVA_LEVEL, JAVA_LEVEL);
    }

    private static IStatus error(String kind, String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, kind + ": " + message); //$NON-NLS-1$
    }
}
