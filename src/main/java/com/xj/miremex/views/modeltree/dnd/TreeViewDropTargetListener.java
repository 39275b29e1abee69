/*
 * Handles drops onto the model tree. An element list from an in-application drag is moved or
 * copied into a container, while file drags and drags over no tree item are passed to an
 * AlpDropTargetListener. updateDropFeedback runs on enter, operation change and drag over; it
 * resolves targetContainer from the item under the cursor and sets DROP_NONE when any dragged
 * element is restricted or not accepted. drop uses that stored container, maps originals to
 * clones, checks limits, and runs a move (delete originals, drop clones) or a copy as one command
 * on the workspace command stack.
 */
package com.xj.miremex.views.modeltree.dnd;

import com.xj.miremex.actions.edit.EditUtils;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.xj.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.xj.miremex.objectmodel.elements.graphical.markup.INetworkElement;
import com.xj.miremex.objectmodel.elements.graphical.markup.Network;
import com.xj.miremex.objectmodel.elements.graphical.markup.pedestrian.IServicesElement;
import com.xj.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.xj.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.xj.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.xj.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.DialogMessages;
import com.xj.miremex.views.modeltree.actions.DeleteAction;
import com.xj.miremex.views.modeltree.commands.DropCommand;
import com.xj.miremex.views.modeltree.commands.TreeViewCompoundCommand;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;

public class TreeViewDropTargetListener implements DropTargetListener
{
    /**
     * Receives file drags and any drag that is not over a tree item.
     */
    private AlpDropTargetListener alpListener = new AlpDropTargetListener();
    /**
     * Set on each feedback pass and read by drop. It is null when the item under the cursor gives
     * no container.
     */
    private IContainer targetContainer;
    
    /**
     * updateDropFeedback may overwrite event.detail with DROP_NONE, so the operation chosen on
     * enter or on an operation change is kept here and restored at each dragOver.
     */
    private int lastDetail;

	public void dragEnter(DropTargetEvent event)
	{
		// Entering is treated like an operation change so that lastDetail is recorded before the
		// first dragOver.
		dragOperationChanged(event);
	}

	public void dragLeave(DropTargetEvent event) {}

	public void dragOperationChanged(DropTargetEvent event)
	{
		lastDetail = event.detail;
		updateDropFeedback(event);
	}

	public void dragOver(DropTargetEvent event)
	{
		// FEEDBACK_SCROLL lets the tree scroll when the cursor nears its edge.
		event.feedback = DND.FEEDBACK_SCROLL;
		event.detail = lastDetail;
		updateDropFeedback(event);
	}
	
	private void updateDropFeedback(DropTargetEvent event)
	{
		// from internal sources only object transfer can be dragged
		ObjectTransfer objectTransfer = (ObjectTransfer) ObjectTransfer.getInstance();
		// When native conversion gives nothing, the code falls back to the object the drag source
		// stored with setObject.
		Object data = objectTransfer.nativeToJava(event.currentDataType);
		if (data == null)
		{
			data = objectTransfer.getObject();
		}
		// Reset on every pass so that a container from a previous item cannot reach drop.
		targetContainer = null;
		if (!(data instanceof List) || event.item == null)
		{
			alpListener.validate(event);
			// An element list over empty space is refused unless the data type is also a file
			// transfer.
			if (data instanceof List && !FileTransfer.getInstance().isSupportedType(event.currentDataType))
			{
				event.detail = DND.DROP_NONE;
			}
			return;
		}	
		if (event.item.getData() instanceof IContainer)
		{
			targetContainer = (IContainer) event.item.getData();
		}
		else if (event.item.getData() instanceof AbstractGroup)
		{
			// A group node resolves to its parent. If that parent is not a container, no target is
			// set.
			ITreeNode parent = ((AbstractGroup)event.item.getData()).getParent();
			if (parent instanceof IContainer)
			{
				targetContainer = (IContainer) parent;
			}
		}
        if (targetContainer != null)
        {
        	// Dragging [A, B] where B is restricted sets DROP_NONE and stops the loop at B.
        	for (Object elem: (List<?>) data)
    		{
        		AbstractModelElement element = (AbstractModelElement) elem;
    			if (isRestrictedElement(element) || cannotDropElement(event, element)) 
    			{
    			    event.detail = DND.DROP_NONE;
    			    break;
    			}
    		}
        }
        else
        {
            event.detail = DND.DROP_NONE;
        }
        
	}

	/**
	 * Whether this element can not be dropped onto the current container as child.
	 */
	private boolean cannotDropElement(DropTargetEvent event, AbstractModelElement element)
	{
		// Moving an element onto its current parent is refused, but copying there is allowed.
		// Network, Railyard and Services containers are never targets here.
		return !targetContainer.acceptAsChild(element) 
		    	|| (targetContainer.equals(element.getParent()) && (event.detail & DND.DROP_MOVE) != 0)
		    	|| targetContainer == element
		    	|| targetContainer instanceof Network
		    	|| targetContainer instanceof Railyard
		    	|| targetContainer instanceof Services;
	}

	private boolean isRestrictedElement(AbstractModelElement element)
	{
		// Elements whose parent is Services are also restricted, whatever their own type.
		return (element instanceof INetworkElement) 
				|| (element instanceof IRailElement)
				|| (element instanceof IServicesElement)
				|| (element instanceof EmbeddedObjectPresentation)
				|| (element instanceof Attractor)
				|| (element instanceof RailStopline)
				|| (element.getParent() instanceof Services); 
	}

	public void drop(DropTargetEvent event)
	{

		// from external sources only file transfer can be dragged
        if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) 
        {
            alpListener.drop(event);
			return;
		}	
        // event.data is expected to hold the element list that the drag source supplied.
        Collection<AbstractModelElement> objects = (Collection<AbstractModelElement>)event.data;
        // Maps each dragged original to its clone. The keys are the originals and the values are
        // the clones.
        Map<AbstractModelElement, AbstractModelElement> map = EditUtils.createOrigToCloneMapWithRelations(objects);
        if (event.detail == DND.DROP_MOVE)
        {
        	// If the limit check fails, the drop does nothing.
        	if (!LimitationChecker.checkLimits(targetContainer, objects))
            {
            	return;
            }
			CompoundCommand tvcc = new TreeViewCompoundCommand(DialogMessages.MoveCommandName);
            DeleteAction deleteAction = new DeleteAction();
        	// Deleting the originals and dropping the clones in one compound command lets a single
        	// undo reverse the whole move.
        	tvcc.addCommand(deleteAction.createCompoundDeleteCommand(map.keySet()));
        	tvcc.addCommand(new DropCommand(targetContainer, map.values(), false));
        	MiremexWorkspace.getCommandStack().execute(tvcc);
        }
        else if (event.detail == DND.DROP_COPY)
        {
        	if (!LimitationChecker.checkLimits(targetContainer, objects))
            {
            	return;
            }
        	DropCommand dropCommand = new DropCommand(targetContainer, map.values());
        	// A copy adds only the clones, and the originals stay where they are.
        	MiremexWorkspace.getCommandStack().execute(dropCommand);
        }
	}

	public void dropAccept(DropTargetEvent event) {}
}
