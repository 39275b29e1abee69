package com.xj.miremex.objectmodel.support;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the graphical editor of an agent type or an experiment: the container drawn, and
 * the element to select in it, if any. Two inputs of one container are equal, so that the
 * workbench brings forward the editor already open for it.
 */
public class ElementContainerEditorInput implements IEditorInput {

    private final AbstractContainerElement element;
    private final AbstractGraphicalElement selectedElement;

    /**
     * @param selectedElement the element to select, or null
     */
    public ElementContainerEditorInput(AbstractContainerElement element, AbstractGraphicalElement selectedElement) {
        this.element = element;
        this.selectedElement = selectedElement;
    }

    /**
     * The element to select; null for none.
     */
    public AbstractGraphicalElement getSelectedElement() {
        return selectedElement;
    }

    @Override
    public boolean exists() {
        return element.getModel() != null;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return element.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return element.getModel() == null ? element.getName() : element.getModel().getName() + '/' + element.getName();
    }

    /**
     * The container, as an AbstractModelElement; null for any other type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == AbstractModelElement.class ? (T) element : null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ElementContainerEditorInput && ((ElementContainerEditorInput) obj).element == element;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(element);
    }
}
