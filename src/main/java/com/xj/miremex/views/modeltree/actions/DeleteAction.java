/*
 * Tree-view variant of the shared delete action that overrides only its two factory methods.
 * Deletions therefore build tree-specific DeleteCommand objects grouped in a
 * TreeViewCompoundCommand, while selection handling and running come from the superclass.
 */
package com.xj.miremex.views.modeltree.actions;

import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.views.modeltree.commands.DeleteCommand;
import com.xj.miremex.views.modeltree.commands.TreeViewCompoundCommand;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * Implementation of delete action in the tree view
 */
public class DeleteAction extends com.xj.miremex.actions.edit.DeleteAction implements ISelectionChangedListener {
	protected ICommand createDeleteCommand(AbstractModelElement selection) {
		return new DeleteCommand(selection);
	}

	protected CompoundCommand createCompoundCommand(String name) {
		return new TreeViewCompoundCommand(name);
	}
}
