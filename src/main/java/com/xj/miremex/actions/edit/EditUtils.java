/*
 * Holds static helpers for copy and cut. One helper decides whether a selection may go to the
 * clipboard; the others clone the selection and publish the clones. Cloning fills an
 * insertion-ordered map from each original to its clone. Action charts, loops and decisions are
 * cloned as whole chains through their branches, bodies and next links. CloneSupport then rebuilds
 * relations among the clones from that map. Only the map's values reach the clipboard, under
 * ObjectTransfer.
 */
package com.xj.miremex.actions.edit;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.xj.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.xj.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.xj.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.xj.miremex.objectmodel.elements.graphical.action.Decision;
import com.xj.miremex.objectmodel.elements.graphical.connections.AbstractDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.markup.Ground;
import com.xj.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.xj.miremex.objectmodel.elements.graphical.markup.Scale;
import com.xj.miremex.objectmodel.elements.graphical.markup.Slope;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.xj.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.xj.miremex.util.CloneSupport;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class EditUtils {

    /**
     * A single failing element rejects the whole collection, and an empty collection is allowed.
     */
    public static boolean isCopyToClipboardAllowed(Collection lst) {
        for (Object selectedObj : lst) {
            if ((selectedObj instanceof Frame) ||
                    (selectedObj instanceof Model) ||
                    (selectedObj instanceof MiremexWorkspace) ||
                    (selectedObj instanceof AbstractGroup) ||
                    (selectedObj instanceof AbstractDependenceConnection) ||
                    (selectedObj instanceof Scale) ||
                    (selectedObj instanceof ContainerLink) ||
                    (selectedObj instanceof Slope)) {
                return false;
            }
            if ((selectedObj instanceof Ground) && LicenseManager.getProductType() == 307) {
                return false;
            }
            // A presentation may only be copied together with its owner. For example,
            // [presentation] alone gives false, while [owner, presentation] passes this check.
            if ((selectedObj instanceof EmbeddedObjectPresentation) &&
                    !lst.contains(((EmbeddedObjectPresentation) selectedObj).getOwner())) {
                return false;
            }
            // Likewise, a Shadow may only be copied together with its parent.
            if ((selectedObj instanceof Shadow) && !lst.contains(((Shadow) selectedObj).getParent())) {
                return false;
            }
            if ((selectedObj instanceof PointNode) && ((PointNode) selectedObj).isFakeNode()) {
                return false;
            }
        }
        return true;
    }

    public static void copyToClipboard(IStructuredSelection selection) {
        copyToClipboard(selection, MiremexWorkspace.getClipboard());
    }

    /**
     * This clones the chain depth-first: the current element, then a Decision's true branch and
     * false branch or a loop's body, then the next element. A null chain ends recursion. A failed
     * clone is logged and its successors are still visited. For example, Decision D with true
     * branch T, false branch F and next N yields the order D, T and T's successors, F and its
     * successors, then N.
     */
    private static void cloneActionChain(AbstractActionElement chain, Map<AbstractModelElement, AbstractModelElement> origToCloneMap) {
        if (chain == null) return;
        AbstractModelElement clone;
        try {
            clone = (AbstractModelElement) chain.clone();
            origToCloneMap.put(chain, clone);
        } catch (CloneNotSupportedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Clone is not supported for : " + chain, e);
        }
        if (chain instanceof Decision) {
            Decision decision = (Decision) chain;
            cloneActionChain(decision.getTrueAction(), origToCloneMap);
            cloneActionChain(decision.getFalseAction(), origToCloneMap);
        } else if (chain instanceof AbstractLoop) {
            cloneActionChain(((AbstractLoop) chain).getBodyAction(), origToCloneMap);
        }
        cloneActionChain(chain.getNext(), origToCloneMap);
    }

    public static void copyToClipboard(IStructuredSelection selection, Clipboard cb) {
        // The clipboard is cleared first, so a selection with nothing cloneable leaves it empty
        // rather than holding older contents.
        cb.clearContents();
        Transfer objectTransfer = ObjectTransfer.getInstance();
        Map<AbstractModelElement, AbstractModelElement> origToCloneMap = createOrigToCloneMapWithRelations(selection.toList());
        Collection clonedElementsColl = origToCloneMap.values();
        // The single transfer receives one datum, which is the array of all clones.
        if (clonedElementsColl.size() > 0)
            cb.setContents(new Object[]{clonedElementsColl.toArray()}, new Transfer[]{objectTransfer});
    }

    public static Map<AbstractModelElement, AbstractModelElement> createOrigToCloneMapWithRelations(Collection coll) {
        Iterator iterator = coll.iterator();
        // A LinkedHashMap keeps clones in the order they were reached. An element reached twice,
        // for example selected and also inside a selected chain, is cloned again and its value
        // replaced, but it keeps its first position.
        Map<AbstractModelElement, AbstractModelElement> origToCloneMap = new LinkedHashMap<AbstractModelElement, AbstractModelElement> (coll.size());
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // After chain cloning, continue skips the single-element branch below.
            if (obj instanceof ActionChart || obj instanceof AbstractLoop || obj instanceof Decision) {
                cloneActionChain((AbstractActionElement) obj, origToCloneMap);
                continue;
            } else if (obj instanceof AbstractModelElement &&
                    !(obj instanceof PlainDependenceConnection) &&
                    !(obj instanceof FlowStockDependenceConnection) &&
                    !(obj instanceof Frame) && !(obj instanceof ContainerLink)) {
                AbstractModelElement orig = (AbstractModelElement) obj;
                AbstractModelElement clone;
                try {
                    clone = (AbstractModelElement) orig.clone();
                    if (clone instanceof CustomDistribution) {
                        clone.setParent(orig.getParent()); // the clone keeps the original's parent
                    }
                    // Only successful clones enter the map; a failure is logged and that element
                    // is omitted.
                    origToCloneMap.put(orig, clone);
                } catch (CloneNotSupportedException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Clone is not supported for : " + orig, e);
                }
            }
        }
        // Relations are restored only after every clone exists, so any reference between two
        // copied originals can be redirected to the matching clones.
        CloneSupport.restoreClonesRelations(origToCloneMap);
        return origToCloneMap;
    }
}
