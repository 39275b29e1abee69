package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;

/**
 * Finds, for an element of a model, the elements whose generated Java class holds its code: the
 * agent type or experiment that contains it.
 */
public class ModelElementUtils {

    private ModelElementUtils() {
    }

    /**
     * The element that stands for the given one in the generated code: the element itself when it
     * is a container (an agent type, an experiment...) or sits directly in its model (a Java
     * class...), and otherwise the container that holds it, whose class holds its code and its
     * imports.
     *
     * @return the resolved element, or the element itself when no container holds it
     */
    public static AbstractModelElement resolveElement(AbstractModelElement element) {
        if (element == null || element instanceof AbstractContainerElement || element.getParent() instanceof Model) {
            return element;
        }
        AbstractContainerElement container = resolveContainer(element);
        return container != null ? container : element;
    }

    /**
     * The nearest container above the element, past any elements that group it (such as a group
     * of shapes).
     *
     * @return the container, or null when the element is in none
     */
    public static AbstractContainerElement resolveContainer(AbstractModelElement element) {
        AbstractModelElement parent = element == null ? null : element.getParent();
        while (parent != null && !(parent instanceof AbstractContainerElement)) {
            parent = parent.getParent();
        }
        return (AbstractContainerElement) parent;
    }
}
