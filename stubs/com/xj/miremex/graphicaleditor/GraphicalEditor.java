/*
 * Plain stand-in of the graphical editor of agent types and experiments
 * (com.xj.miremex.graphicaleditor), which is not part of this repository: it draws nothing. It
 * lists the graphical elements of the container it is opened on, by name, and selects the one
 * that it is asked to show.
 */
package com.xj.miremex.graphicaleditor;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.support.ElementContainerEditorInput;
import com.xj.miremex.views.ICentered;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class GraphicalEditor extends EditorPart implements ICentered {

    private final List<AbstractGraphicalElement> elements = new ArrayList<AbstractGraphicalElement>();
    private org.eclipse.swt.widgets.List list;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof ElementContainerEditorInput)) {
            throw new PartInitException("Not an agent type or experiment: " + input.getName()); //$NON-NLS-1$
        }
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    @Override
    public void createPartControl(Composite parent) {
        list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
        AbstractContainerElement container = (AbstractContainerElement) getEditorInput().getAdapter(AbstractModelElement.class);
        for (AbstractModelElement child : container.getChildren()) {
            if (child instanceof AbstractGraphicalElement) {
                elements.add((AbstractGraphicalElement) child);
                list.add(child.getName());
            }
        }
        AbstractGraphicalElement selected = ((ElementContainerEditorInput) getEditorInput()).getSelectedElement();
        if (selected != null) {
            ensureCentred(selected, true);
        }
    }

    /**
     * Selects the element in the list and scrolls to it.
     */
    @Override
    public void ensureCentred(AbstractGraphicalElement element, boolean center) {
        int index = elements.indexOf(element);
        if (index >= 0) {
            list.setSelection(index);
            list.showSelection();
        }
    }

    /**
     * The selected element; null when none is.
     */
    public AbstractGraphicalElement getSelectedElement() {
        int index = list.getSelectionIndex();
        return index < 0 ? null : elements.get(index);
    }

    @Override
    public void setFocus() {
        list.setFocus();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
