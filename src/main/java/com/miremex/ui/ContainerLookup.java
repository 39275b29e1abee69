package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Finds where a model element is drawn.
 */
public final class ContainerLookup {

    private ContainerLookup() {
    }

    /**
     * The agent type or experiment whose graphical editor draws the element: the nearest of its
     * parents that is one.
     *
     * @return the container, or null for an element outside any
     */
    public static AbstractContainerElement findContainer(AbstractModelElement element) {
        for (AbstractModelElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ActiveObjectClass || parent instanceof Experiment) {
                return (AbstractContainerElement) parent;
            }
        }
        return null;
    }
}
