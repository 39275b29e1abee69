package com.xj.miremex.objectmodel.elements.treegroups;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.controls.Control;
import com.xj.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of the model tree that groups the presentation of an agent type: its shapes and
 * controls, in their order among its elements. Those in groups of shapes are below their groups.
 */
public class PresentationGroup extends AbstractGroup {

    public PresentationGroup(ActiveObjectClass owner) {
        super(owner, "Presentation", AbstractGraphicalElement.class); //$NON-NLS-1$
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        List<ITreeNode> presentation = new ArrayList<ITreeNode>();
        for (AbstractModelElement child : getParent().getChildren()) {
            if (child instanceof AbstractShape || child instanceof Control) {
                presentation.add(child);
            }
        }
        return presentation.toArray(new ITreeNode[presentation.size()]);
    }
}
