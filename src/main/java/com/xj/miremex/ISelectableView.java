package com.xj.miremex;

import org.eclipse.jface.viewers.ISelection;

/**
 * A view whose selection others set, e.g. to show a model element found elsewhere.
 */
public interface ISelectableView {

    /**
     * Selects and reveals the elements of the selection in the view.
     */
    void setSelection(ISelection selection);
}
