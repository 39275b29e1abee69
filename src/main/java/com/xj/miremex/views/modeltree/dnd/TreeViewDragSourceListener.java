/*
 * Starts drags from the model tree only when every selected node is a model element other than the
 * Model root and all of them share one parent. The selected elements are gathered into
 * selectedElements in dragStart, stored on the ObjectTransfer singleton, and later handed out as
 * event data by dragSetData. dragFinished empties the list again, so each drag begins from a clean
 * state.
 */
package com.xj.miremex.views.modeltree.dnd;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class TreeViewDragSourceListener implements DragSourceListener {

    private Viewer viewer;
    
    /**
     * Shared by all three callbacks: dragStart fills it, dragSetData hands it out, and
     * dragFinished empties it.
     */
    private List<AbstractModelElement> selectedElements = new LinkedList<AbstractModelElement>();

	public TreeViewDragSourceListener(Viewer viewer) {
		this.viewer = viewer;
	}	
	
	public void dragStart(DragSourceEvent event) {

		// get selected object
		ISelection mySelection = viewer.getSelection();
		
		// disable drag by default
        event.doit = false;
        event.image = null;
        AbstractModelElement parent = null;
        // doit stays false for an empty selection because the loop below is never entered.
        selectedElements.clear();

        // check our stuff
        if (mySelection != null && mySelection instanceof IStructuredSelection) 
        {
            IStructuredSelection iss  =(IStructuredSelection)mySelection;
            // Two siblings A and B give doit true and [A, B]. If a third node C has another
            // parent, doit turns false and the method returns before the transfer object is set.
            for (Object selectedNode : iss)
            {
            	if (!(selectedNode instanceof AbstractModelElement) || selectedNode instanceof Model)
            	{
            		// the set of selected nodes contains some non-element nodes or the model itself
            		event.doit = false;
            		return;
            	}
            	// our selected objects
            	event.doit = true;
            	selectedElements.add((AbstractModelElement) selectedNode);
            	
            	if (parent == null)
            	{
            		// The first element's parent is the reference value, and later parents are
            		// compared with it by identity, not equals.
            		parent = ((AbstractModelElement) selectedNode).getParent();
            	}
            	else
            	{
            		if (parent != ((AbstractModelElement) selectedNode).getParent())
            		{
                		// selected objects have different parents                		
                		event.doit = false;
                		return;
            		}
            	}
            }
        }
        // The list is stored on the transfer so that in-application drop targets can read it with
        // getObject while the drag is still in progress.
        if (!selectedElements.isEmpty())
        {
        	((ObjectTransfer) ObjectTransfer.getInstance()).setObject(selectedElements);
        }
	}

	public void dragSetData(DragSourceEvent event) {

		// here we will set data
		if (ObjectTransfer.getInstance().isSupportedType(event.dataType) && !selectedElements.isEmpty())
		{
            // The list instance itself is passed, not a copy.
            event.data = selectedElements;
        }
	}

	public void dragFinished(DragSourceEvent event) {
		// event.data from dragSetData points to this same list, so clearing it empties that
		// reference as well.
		selectedElements.clear();
		event.data = null;
	}

}
