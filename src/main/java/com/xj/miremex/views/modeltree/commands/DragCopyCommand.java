/*
 * Undoable command that puts a clone of a model element into a target container under a unique
 * name and selects the clone in the model tree.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;

public class DragCopyCommand implements ICommand {
	protected AbstractModelElement element;
	private AbstractModelElement copy = null;
	protected AbstractContainerElement sourceContainer;
	protected AbstractContainerElement targetContainer;

	
	public DragCopyCommand(AbstractModelElement element, AbstractContainerElement targetContainer) {
		super();
		this.element = element;
		// The element's parent must be an AbstractContainerElement, or the cast fails when the
		// command is created.
		sourceContainer = (AbstractContainerElement) element.getParent();
		this.targetContainer = targetContainer;
	}

  public void execute() {
    try {
      // If cloning is not supported, the error is logged and copy stays null.
      copy = element.clone();
      copy.setParent(targetContainer);
      // The parent is set first, so the copy already points at the target container when its
      // unique name is created.
      copy.setName(JavaClassFactory.createUniqueName(copy));
      targetContainer.addModelElement(copy);
      CommandUtil.getTreeView().addToSelection(copy);
    } catch (CloneNotSupportedException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
  }

  @Override
  public String getCommandName() {
		return String.format(ActionLabels.COPY_FORMAT, element.getName());
  }

	
	public void redo() {
		  // Re-adds the same clone made by execute rather than cloning again.
		  targetContainer.addModelElement(copy);
		  CommandUtil.getTreeView().addToSelection(copy);
	}

	
  public void undo() {
      targetContainer.removeModelElement(copy);
  }

}
