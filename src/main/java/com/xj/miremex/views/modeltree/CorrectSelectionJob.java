/*
 * UI job that narrows the model tree selection to the items ModelTreeViewClosure2 chose to keep.
 * It clears the viewer's selection and then sets the stored items. While it does so, the
 * listener's updating flag is true, so the selection events these calls fire are ignored rather
 * than processed again.
 */
package com.xj.miremex.views.modeltree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.progress.UIJob;

class CorrectSelectionJob extends UIJob {

    private final List selectedItems;
final ModelTreeViewClosure2 listener;

    CorrectSelectionJob(ModelTreeViewClosure2 listener, String name, List selectedItems) {
        super(name);
        this.listener = listener;
        this.selectedItems = selectedItems;
    }

    public IStatus runInUIThread(IProgressMonitor progressMonitor) {
        synchronized (listener.updating) {
            listener.updating = true;            
            listener.view.viewer.setSelection(StructuredSelection.EMPTY);
            listener.view.viewer.setSelection(new StructuredSelection(selectedItems)); 
            listener.updating = false;
        }
        return Status.OK_STATUS;
    }
}
