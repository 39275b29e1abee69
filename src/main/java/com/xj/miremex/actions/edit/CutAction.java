/*
 * Cuts the selection as a copy followed by the inherited delete. Clones of the selection therefore
 * go onto the clipboard before DeleteAction.run builds and executes the delete command. Enablement
 * uses this class's own rules instead of the delete rules. Frames, models, workspaces and tree
 * groups block the cut. Container elements are allowed only when the model tree view is the active
 * part. A StructuredSelection must also pass EditUtils' copy rules.
 */
package com.xj.miremex.actions.edit;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.ui.ActionLabels;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class CutAction extends DeleteAction {

    public CutAction() {
        setText(ActionLabels.cutLabel);
        setImageDescriptor(im.findImage("icons/etool16/Cut_edit.gif"));
        setActionDefinitionId("com.xj.miremex.commands.CutCommand");
        setEnabled(false);
    }

    @Override
    public void run() {
        // The copy runs first, so the clipboard is already filled even if the user then cancels
        // DeleteAction's confirmation dialog.
        EditUtils.copyToClipboard((IStructuredSelection) selection);
        super.run();
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // This listener replaces DeleteAction.selectionChanged, so the delete-specific checks such
        // as Return deletability do not run for cut.
        selection = event.getSelection();
        setEnabled(isCutAllowed());
    }

    private boolean isCutAllowed() {
        if (selection.isEmpty()) {
            setEnabled(false);
            return false;
        }
        if (!(selection instanceof IStructuredSelection))
            return false;
        for (Object selectedObj : (IStructuredSelection) selection) {
                if ((selectedObj instanceof Frame) ||
                        (selectedObj instanceof Model) ||
                        (selectedObj instanceof MiremexWorkspace) ||
                        (selectedObj instanceof AbstractGroup)) {
                    return false;
                }
                // container elements may only be cut from the model tree
                if (selectedObj instanceof AbstractContainerElement) {
                    // The active part reference is null when no part is active, and in that case
                    // container elements are not blocked.
                    IWorkbenchPartReference ref = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference();
                    if (ref != null && !ref.getId().equals("com.xj.miremex.views.modeltree.ModelTreeView")) {
                        return false;
                    }
                }
            }
        // The loop above only rejects elements, and a StructuredSelection must still pass the copy
        // rules, which also exclude connections, scales, slopes and orphaned presentations.
        boolean result = true;
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection) selection;
            List lst = ss.toList();
            result = EditUtils.isCopyToClipboardAllowed(lst);
        }
        return result;
    }

}
