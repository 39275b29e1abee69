/*
 * Undoable command that moves a model element from its current container into another one,
 * renaming it if its name is already taken there.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.ActionLabels;

public class DragMoveCommand implements ICommand {

	protected AbstractModelElement element;
	protected IContainer sourceContainer;
	protected IContainer targetContainer;
  protected AbstractModelElement nextElementInSource;
  protected AbstractModelElement nextElementInTarget;
  private String originalName;
	

  public DragMoveCommand(AbstractModelElement element, IContainer targetContainer) {
    super();
    this.element = element;
    sourceContainer = (IContainer) element.getParent();
    this.targetContainer = targetContainer;
    // Captured once, so undo can restore the name even after redo has renamed the element again.
    originalName = element.getName();
  }

	
	public void execute() {
	  // Execute and redo are the same step.
	  redo();
	}

	@Override
  public String getCommandName() {
    // Uses the current name, which after a move may be the generated one.
    return String.format(ActionLabels.MOVE_FORMAT, element.getName());
  }

	
	public void redo() {
		// The element is removed first, so when it moves within one container its own name does
		// not count as a clash.
		sourceContainer.removeModelElement(element);
		element.setName(JavaClassFactory.generateUniqueName(element.getName(), targetContainer.getChildren()));
		targetContainer.addModelElement(element);
		CommandUtil.getTreeView().addToSelection(element);
	}
	
  public void undo() {
    targetContainer.removeModelElement(element);
    // The name is restored before the element is re-added, so it returns to its source under the
    // name it had there.
    element.setName(originalName);
    sourceContainer.addModelElement(element);
    CommandUtil.getTreeView().addToSelection(element);
  }

}
