/*
 * Property-view command that sets the named attribute of the selected elements to a new value by
 * building a PropertyChangeCommand for the base class's undo and redo handling.
 */
package com.xj.miremex.views.property;

import com.xj.miremex.objectmodel.commands.AbstractChangeCommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;

import org.eclipse.jface.viewers.ISelection;

public class PVPropertyChangeCommand extends AbstractPVCommand {

	private AbstractChangeCommand changeCommand;
	
	public PVPropertyChangeCommand(ISelection selection, String attribute, Object newValue) {
		changeCommand = new PropertyChangeCommand(selection, attribute, newValue);
	}

	@Override
	public AbstractChangeCommand getChangeCommand() {
		return changeCommand;
	}
	
}
