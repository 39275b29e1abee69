/*
 * Undoable command that clones an embedded object into a target container, adds the clone's
 * presentation next to it and selects the new object in the model tree.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;

/**
 * Copies an embedded object together with its presentation.
 */
public class DragCopyEOCommand implements ICommand {
	protected EmbeddedObject eo;
	protected EmbeddedObjectPresentation eop;
	private EmbeddedObject copy = null;
	private EmbeddedObjectPresentation copyPresentation = null;
	protected AbstractContainerElement sourceContainer;
	protected AbstractContainerElement targetContainer;

	
	public DragCopyEOCommand(EmbeddedObject element, AbstractContainerElement targetContainer) {
		super();
		this.eo = element;
		eop = eo.getPresentation();
		// As in DragCopyCommand, the parent must be an AbstractContainerElement.
		sourceContainer = (AbstractContainerElement) element.getParent();
		this.targetContainer = targetContainer;
	}

  public void execute() {
    try {
      copy = eo.clone();
      copy.setParent(targetContainer);
      copy.setName(JavaClassFactory.createUniqueName(copy));
      // The presentation is taken from the clone, not from the original, so the two elements added
      // belong together.
      copyPresentation = copy.getPresentation();
			// The object is added before its presentation, and undo removes them in reverse order.
			targetContainer.addModelElement(copy);
      targetContainer.addModelElement(copyPresentation);
      CommandUtil.getTreeView().addToSelection(copy);
    } catch (CloneNotSupportedException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
  }

  @Override
  public String getCommandName() {
    return String.format(ActionLabels.COPY_FORMAT, eo.getName());
  }

	
	public void redo() {
		// Reuses the instances created by execute, so a redo after undo restores the very same
		// pair.
		targetContainer.addModelElement(copy);
		targetContainer.addModelElement(copyPresentation);
		CommandUtil.getTreeView().addToSelection(copy);
	}

  /**
   * Removes the embedded object and its presentation copy from the target container.
   */
  public void undo() {
    targetContainer.removeModelElement(copyPresentation);
    targetContainer.removeModelElement(copy);
  }

}
