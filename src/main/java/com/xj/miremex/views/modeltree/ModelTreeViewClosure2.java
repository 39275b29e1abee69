/*
 * Selection listener for the model tree view. For a non-empty selection it brings the properties
 * view forward. It drops each selected element whose group, at any nesting depth, was already
 * kept. If anything was dropped, it schedules CorrectSelectionJob to narrow the viewer to the kept
 * items. When exactly one item is kept, it walks up to that item's owning Model and shows the
 * model's time units on the status line; otherwise the status line is updated with no model. The
 * updating flag lets the job change the selection without re-entering this logic.
 */
package com.xj.miremex.views.modeltree;

import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.IGroupable;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.perspectives.ModelPerspective;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ModelTreeViewClosure2 implements ISelectionChangedListener {

    /**
     * Set to true by CorrectSelectionJob while it rewrites the selection; while true, selection
     * events are ignored.
     */
    Boolean updating;

    ModelTreeViewClosure2(ModelTreeView view) {
        this.view = view;
        updating = Boolean.valueOf(false);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        if (updating.booleanValue()) {
            return;
        }
        ISelection selection = event.getSelection();
        Model model = null;
        if (selection != null && !selection.isEmpty()) {
            ModelPerspective.bringPropertiesOnTop();
            List changedSel = new ArrayList();
            boolean fullObjectsSelected = false;
            Object onewS[];
            int k = (onewS = ((IStructuredSelection) selection).toArray()).length;
            for (int j = 0; j < k; j++) {
                Object oneS = onewS[j];
                // changedSel holds only the items kept so far, so a group only counts if it comes
                // earlier in the array than its member. For example, [G, x] with x inside G keeps
                // G and drops x, while [x, G] keeps both.
                if (oneS instanceof IGroupable && isInSelectedGroup((IGroupable) oneS, changedSel)) {
                    fullObjectsSelected = true;
                } else {
                    changedSel.add(oneS);
                }
            }

            if (changedSel.size() == 1) {
                ITreeNode e;
                // walk up the tree to the owning model
                for(e = (ITreeNode)changedSel.get(0); e != null && !(e instanceof Model); e = e.getTreeParent());

                model = (Model)e;
            }
            if (fullObjectsSelected) {
                CorrectSelectionJob correctSel = new CorrectSelectionJob(this, "Correct selection", changedSel);
                // The job runs after a 50 ms delay, outside the handling of this event.
                correctSel.schedule(50L);
            }
        }
        ModelUtilities.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", model);
    }

    private boolean isInSelectedGroup(IGroupable element, List selectionElements) {
        Group elementGroup = element.getGroup();
        // Recurses through enclosing groups, so any ancestor group in the list counts; the
        // recursion ends at an element with no group.
        return elementGroup != null && (selectionElements.contains(elementGroup) || isInSelectedGroup(elementGroup, selectionElements));
    }

final ModelTreeView view;
}
