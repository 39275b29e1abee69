/*
 * Wraps a compound command so the tree selection is rebuilt around each run. The selection is
 * cleared first, then the child commands run and can add their elements, for example through
 * addToSelection, and finally the collected selection is committed. Execute, redo and undo all
 * follow the same order.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.views.modeltree.ModelTreeView;

/**
 * Compound command which adds commands results to selection.
 */
public class TreeViewCompoundCommand extends CompoundCommand
{

	public TreeViewCompoundCommand(String commandName)
	{
		super(commandName);
	}

	@Override
	public void execute()
	{
		ModelTreeView treeView = CommandUtil.getTreeView();
		treeView.clearSelection();
		super.execute();
		treeView.commitSelection();
	}

	@Override
	public void redo()
	{
		ModelTreeView treeView = CommandUtil.getTreeView();
		treeView.clearSelection();
		super.redo();
		treeView.commitSelection();
	}

	@Override
	public void undo()
	{
		ModelTreeView treeView = CommandUtil.getTreeView();
		treeView.clearSelection();
		super.undo();
		treeView.commitSelection();
	}
}
