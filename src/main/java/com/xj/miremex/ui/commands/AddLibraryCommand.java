/*
 * Undoable command that adds one library reference to each Model in a stored selection, and
 * removes it again on undo. Execute and undo follow the same steps. They activate the model tree
 * view with the stored selection, change the models, then show the property sheet and reactivate
 * the tree with that selection. Redo simply reruns execute.
 */
package com.xj.miremex.ui.commands;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.miremex.ui.CommandStrings;
import com.xj.miremex.views.modeltree.ModelTreeView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AddLibraryCommand
	implements ICommand
{
	/**
	 * The selection is captured at construction and replayed by execute and undo. It must be an
	 * IStructuredSelection, because both methods cast it.
	 */
	private ISelection selection;
	private LibraryReference library;


	public AddLibraryCommand(ISelection selection, LibraryReference library)
	{
		this.selection = selection;
		this.library = library;
	}

	@Override
	public void execute()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try{
			ModelTreeView mtv = (ModelTreeView)page.showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			mtv.setSelection(selection);
		}
		catch(PartInitException e){e.printStackTrace();}
		
		// Elements that are not Model instances are skipped. A failure to open the tree view above
		// is only printed, so the models are still changed.
		for (Object o: ((IStructuredSelection)selection).toList())
		{
			if(o instanceof Model)
			{
				((Model)o).addRequiredLibrary(library);
			}
		}

		try
		{
			// The tree view is shown and reselected after the property sheet, so it ends as the
			// active part with the stored selection.
			page.showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
			ModelTreeView mtv = (ModelTreeView)page.showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			mtv.setSelection(selection);
		}
		catch( PartInitException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getCommandName()
	{
		// The name is the add-library prefix followed by the referenced library's name.
		return CommandStrings.addLibraryPrefix + library.getLibraryName();
	}

	@Override
	public void redo()
	{
		execute();
	}

	@Override
	public void undo()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try{
			ModelTreeView mtv = (ModelTreeView)page.showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			mtv.setSelection(selection);
		}
		catch(PartInitException e){e.printStackTrace();}
		
		// This mirrors the loop in execute, removing the same library reference object that
		// execute added.
		for (Object o: ((IStructuredSelection)selection).toList())
		{
			if(o instanceof Model)
			{
				((Model)o).removeRequiredLibrary(library);
			}
		}

		try
		{
			page.showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
			ModelTreeView mtv = (ModelTreeView)page.showView("com.xj.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			mtv.setSelection(selection);
		}
		catch( PartInitException e )
		{
			e.printStackTrace();
		}
	}
}
