/*
 * Wraps a model change command so that undo and redo also bring the model tree and the property
 * sheet to the affected elements. Subclasses supply the wrapped command through getChangeCommand,
 * and execute and the command name go straight to it. Around an undo or redo, the model tree view
 * is first activated and given the command's selection, then the change is applied. After that the
 * property sheet is shown and the tree is reselected, so the sheet reflects the changed element.
 */
package com.xj.miremex.views.property;

import com.xj.miremex.objectmodel.commands.AbstractChangeCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.views.modeltree.ModelTreeView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractPVCommand implements ICommand {

	@Override
	public void execute() {
		getChangeCommand().execute();
	}
	
	@Override
	public void redo() {
		// Assumes an active window and page exist; a view that fails to open is only printed, and
		// the change is still redone.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			((ModelTreeView)activePage.
					showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE)).
					setSelection(getChangeCommand().getSelection());
		} catch (PartInitException e) {
			e.printStackTrace();
		}			
		getChangeCommand().redo();
		try {
			activePage.showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);			
			((ModelTreeView)activePage.
					showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE)).
					setSelection(getChangeCommand().getSelection());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void undo() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			((ModelTreeView)activePage.
					showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE)).
					setSelection(getChangeCommand().getSelection());
		} catch (PartInitException e) {
			e.printStackTrace();
		}			
		getChangeCommand().undo();
		try {
			activePage.showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);
			((ModelTreeView)activePage.
					showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE)).
					setSelection(getChangeCommand().getSelection());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getCommandName() {
		return getChangeCommand().getCommandName();
	}
	
	public abstract AbstractChangeCommand getChangeCommand();

}
