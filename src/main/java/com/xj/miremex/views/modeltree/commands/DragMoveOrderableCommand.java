/*
 * Moves one model element from its current orderable container into another, as a command that can
 * be undone and redone. The constructor takes the element's current parent as the source. Execute
 * first records the element that follows it in the source. It then rewrites graphical coordinates
 * so the element keeps its absolute position under the new parent, removes it from the source,
 * appends it to the target, and records its new follower. Undo and redo reinsert before those
 * recorded followers, which restores the order. Image elements also get their files copied
 * pairwise between the path lists read before and after the add.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IOrderableContainer;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DragMoveOrderableCommand implements ICommand
{

	protected AbstractModelElement element;

	protected IOrderableContainer sourceContainer;

	protected IOrderableContainer targetContainer;

	protected AbstractModelElement nextElementInSource;

	protected AbstractModelElement nextElementInTarget;

	public DragMoveOrderableCommand(AbstractModelElement element, IOrderableContainer targetContainer)
	{
		this.element         = element;
		// The element's parent must be an IOrderableContainer, otherwise this cast throws and no
		// command is built.
		this.sourceContainer = (IOrderableContainer)element.getParent();
		this.targetContainer = targetContainer;
	}

	@Override
	public void execute()
	{
	    boolean isImage = this.element instanceof Image;
	    String[] oldFiles = null;
	    // This is taken before the removal, so undo can put the element back in front of the same
	    // neighbour.
	    nextElementInSource = sourceContainer.getFollowingElement(this.element);
		// Relocation runs while the element still hangs under the source, because
		// getAbsolutePosition walks the element's current parent chain.
		relocateElement(this.element, this.targetContainer);
		this.sourceContainer.removeModelElement(this.element);
		if (isImage)
		{
		    // The paths are read after the removal but before the add, so they describe the
		    // element before it joins the target.
		    Collection<String> fileCol = ((Image)element).getAbsoluteImageFiles();
            oldFiles = fileCol.toArray(new String[fileCol.size()]);
		}
		this.targetContainer.addModelElement(this.element);
        if (isImage)
        {
            Collection<String> fileCol = ((Image)element).getAbsoluteImageFiles();
            String[] newFiles = fileCol.toArray(new String[fileCol.size()]);
            // Files are paired by index, so both lists are assumed to have the same length and
            // order. Each file is copied from its old path to its new path (copyFile takes the
            // target first).
            for(int i = 0; i < oldFiles.length; i++)
            {
                FileUtils.copyFile(new File(newFiles[i]), new File(oldFiles[i]));
            }
        }
		// The follower in the target is stored for redo, which uses insertBefore instead of the
		// plain append used here.
		nextElementInTarget = this.targetContainer.getFollowingElement(this.element);
		CommandUtil.getTreeView().addToSelection(this.element);
	}

    /**
     * Only graphical elements have coordinates; any other element is moved without change.
     */
    private void relocateElement(AbstractModelElement element, IOrderableContainer targetContainer)
    {
        if(element instanceof AbstractGraphicalElement)
        {
            AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement)element;
            Point relativelocation = computeRelativePosition(graphicalElement, targetContainer);
            graphicalElement.setX(relativelocation.preciseX());
            graphicalElement.setY(relativelocation.preciseY());
        }
    }

    /**
     * Converts the element's absolute position into coordinates relative to the target. For
     * example, an element absolutely at (130, 60) dropped into a graphical container absolutely at
     * (100, 50) becomes (30, 10). A container that is not graphical counts as origin (0, 0), so
     * the element gets its absolute coordinates.
     */
    private Point computeRelativePosition(AbstractGraphicalElement graphicalElement, IOrderableContainer targetContainer)
    {
        Point elementLocation = getAbsolutePosition(graphicalElement);
        Point parentLocation;
        if(targetContainer instanceof AbstractGraphicalElement)
        {
            parentLocation = getAbsolutePosition((AbstractGraphicalElement)targetContainer);
        }
        else
        {
            parentLocation = new Point(0, 0);
        }
        return new PrecisionPoint(elementLocation.preciseX() - parentLocation.preciseX(),
                                  elementLocation.preciseY() - parentLocation.preciseY());
    }

    /**
     * Adds the offsets of every enclosing group to the element's own coordinates. For example, an
     * element at (5, 5) in a group at (10, 20), which lies in a group at (100, 0), gives (115,
     * 25).
     */
    private Point getAbsolutePosition(AbstractGraphicalElement element)
    {
        Group group;
        boolean hasParentGroup = element.getParent() instanceof Group;
        double iterateX = element.getX();
        double iterateY = element.getY();

        // An element that is not directly inside a Group is treated as already holding absolute
        // coordinates.
        if(!hasParentGroup) return new PrecisionPoint(iterateX, iterateY);

        group = (Group)element.getParent();
        while (group != null)
        {
            iterateX += group.getX();
            iterateY += group.getY();
            // Outer levels are reached through getGroup, not getParent, and the walk ends when it
            // returns null.
            group = group.getGroup();
        }
        return new PrecisionPoint(iterateX, iterateY);
    }

	@Override
	public String getCommandName()
	{
		return String.format(ActionLabels.moveElementCommandName, this.element.getName());
	}

	@Override
	public void redo()
	{
        // As in execute, coordinates are recomputed before the element leaves its current parent,
        // which after an undo is the source.
        relocateElement(this.element, this.targetContainer);
		this.sourceContainer.removeModelElement(this.element);
		this.targetContainer.insertBefore(this.element, this.nextElementInTarget);
		CommandUtil.getTreeView().addToSelection(this.element);
	}

	@Override
	public void undo()
	{
		// Here the element still sits under the target, so its absolute position comes from the
		// target chain and is rebased onto the source.
		relocateElement(this.element, this.sourceContainer);
		this.targetContainer.removeModelElement(this.element);
		this.sourceContainer.insertBefore(this.element, this.nextElementInSource);
		CommandUtil.getTreeView().addToSelection(this.element);
	}
}
