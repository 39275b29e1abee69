/*
 * Moves an embedded object between ordered containers, taking its presentation along when there is
 * one. Execute records the element that follows each of them in the source before removal and in
 * the target after adding. Redo and undo then use those neighbours as insertBefore anchors, so
 * positions are restored rather than appended.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IOrderableContainer;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.ui.ActionLabels;

/**
 * Moving embedded object (together with corresponding presentation object) 
 * between IOrderableContainer containers.
 */
public class DragMoveEOCommand implements ICommand {
	protected EmbeddedObject eo;
	protected EmbeddedObjectPresentation eop;
	protected IOrderableContainer sourceContainer;
	protected IOrderableContainer targetContainer;
	/**
	 * Followers of eo and eop in the source before removal and in the target after insertion; they
	 * are the anchors passed to insertBefore.
	 */
	protected AbstractModelElement nextElementInSource;
	protected AbstractModelElement nextElementInTarget;
	protected AbstractModelElement nextElementForEOPInTarget;
	protected AbstractModelElement nextElementForEOPInSource;
	

	public DragMoveEOCommand(EmbeddedObject eo, IOrderableContainer targetContainer) {
		super();
		this.eo = eo;
		eop = eo.getPresentation();
		// The parent must be an IOrderableContainer, or the cast fails when the command is
		// created.
		sourceContainer = (IOrderableContainer) eo.getParent();
		this.targetContainer = targetContainer;
	}

  
  public void execute() {
    // The follower in the source must be read before removal, while the follower in the target can
    // only be read after adding.
    this.nextElementInSource = sourceContainer.getFollowingElement(eo);
    sourceContainer.removeModelElement(eo);
    targetContainer.addModelElement(eo);
    this.nextElementInTarget = targetContainer.getFollowingElement(eo);
    // A missing presentation is allowed; only the object then moves.
    if(eop != null){
      // The presentation is removed from the source before being added to the target.
      this.nextElementForEOPInSource = sourceContainer.getFollowingElement(eop);
      sourceContainer.removeModelElement(eop);
      targetContainer.addModelElement(eop);
      this.nextElementForEOPInTarget = targetContainer.getFollowingElement(eop);
    }
    CommandUtil.getTreeView().addToSelection(eo);
  }
	
  @Override
  public String getCommandName() {
    return String.format(ActionLabels.MOVE_FORMAT, eo.getName());
  }

	
  public void redo() {
	  sourceContainer.removeModelElement(eo);
    // Re-inserts each element before the follower recorded by execute rather than appending it.
    targetContainer.insertBefore(eo, nextElementInTarget);
    if(eop != null){
      sourceContainer.removeModelElement(eop);
      targetContainer.insertBefore(eop, nextElementForEOPInTarget);
    }
    CommandUtil.getTreeView().addToSelection(eo);
 }
	
  public void undo() {
    // The presentation goes back first, as the element's recorded follower may be the presentation.
    if(eop != null){
      // E.g. for source [A, eo, eop, B], eo's recorded follower is eop and eop's is B: eop goes
      // back before B giving [A, eop, B], then eo before eop restores [A, eo, eop, B].
      targetContainer.removeModelElement(eop);
      sourceContainer.insertBefore(eop, nextElementForEOPInSource);
    }
    targetContainer.removeModelElement(eo);
    sourceContainer.insertBefore(eo, nextElementInSource);
    CommandUtil.getTreeView().addToSelection(eo);
  }
}
