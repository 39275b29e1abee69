package com.xj.miremex.objectmodel.elements.graphical.connections;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A connection telling that one element depends on another: it goes from the element depended
 * on, its source.
 */
public abstract class AbstractDependenceConnection extends AbstractModelElement {

    private AbstractModelElement source;
    private AbstractModelElement target;

    /**
     * For the model file reader, which sets the fields.
     */
    protected AbstractDependenceConnection() {
    }

    protected AbstractDependenceConnection(AbstractModelElement source, AbstractModelElement target) {
        this.source = source;
        this.target = target;
    }

    public AbstractModelElement getSource() {
        return source;
    }

    /**
     * The element that depends on the source.
     */
    public AbstractModelElement getTarget() {
        return target;
    }

    /**
     * "source -> target", by the names of the two elements, as the model tree shows it.
     */
    @Override
    public String toString() {
        return name(getSource()) + " -> " + name(getTarget()); //$NON-NLS-1$
    }

    private static String name(AbstractModelElement element) {
        return element == null ? "" : element.getName(); //$NON-NLS-1$
    }
}
