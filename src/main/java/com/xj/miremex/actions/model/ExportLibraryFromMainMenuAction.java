/*
 * Puts an ExportLibraryAction on the main menu. run, selection changes and the enabled state are
 * all forwarded to that wrapped action, so this class adds only its id, label and icon.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ExportLibraryFromMainMenuAction extends AbstractSelectionListenerAction {
	
	private ExportLibraryAction exportLibraryAction;

	public ExportLibraryFromMainMenuAction(IWorkbenchWindow window) {
		super(window);
		configure();
		exportLibraryAction = new ExportLibraryAction();
	}
	
	private void configure() {
		setId("com.xj.miremex.actions.model.ExportLibraryFromMainMenuAction");//$NON-NLS-1$
		setText(ActionLabels.exportLibraryText);
		setImageDescriptor(im.findImage("icons/etool16/ExportLibrary_co.gif"));//$NON-NLS-1$
		setEnabled(false);
	}
	
	@Override
	public void run() {
		exportLibraryAction.run();
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		exportLibraryAction.selectionChanged(selection);
	}

	/**
	 * Enablement is read live from the wrapped action rather than from the flag set in configure.
	 */
	@Override
	public boolean isEnabled() {
		return exportLibraryAction.isEnabled();
	}

}
