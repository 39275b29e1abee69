/*
 * Copies the first selected problem indicator's message and its element's location to the system
 * clipboard as plain text. The workbench records the selection and the part through
 * selectionChanged and setActivePart, and run reads both. run does nothing unless the part is the
 * problem view and the selection is non-empty.
 */
package com.xj.miremex.views.problem.actions;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.miremex.ui.UiMessages;
import com.xj.miremex.views.problem.ProblemView;
import com.xj.miremex.views.problem.ProblemViewLabelProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The class <code>CopyMessageToClipboardDelegate</code> is used to copy
 * the indicator's message into clipboard.
 * 
 */
public class CopyMessageToClipboardDelegate implements IObjectActionDelegate {
	
	private ISelection selection = null;
	private IWorkbenchPart activePart;

	@Override
	public void run(IAction action) {
		if (activePart == null || !(activePart instanceof ProblemView))
			return;
		
		if (selection == null || selection.isEmpty())
			return;

		// Display.getCurrent() belongs to the calling thread, so run works on the UI thread; the
		// clipboard is disposed in the finally block whatever happens in between.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			Indicator problem = (Indicator)((IStructuredSelection)selection).getFirstElement();
			
			// Stays empty when the indicator has no element, which leaves the location part of the
			// text blank.
			String problemPath = "";
			AbstractModelElement element = problem.getElement();
			if (element != null) {
				problemPath = ProblemViewLabelProvider.buildElementPath(element) + " - " + element.getObjectTypeName();
			}
			
			Transfer[] transfers = new Transfer[] {
				TextTransfer.getInstance()
			};
			
			// For example, the message "Name is empty" gives "<problem label>: Name is empty.
			// <location label>: <path> - <type name>" as the single string for the one text
			// transfer.
			Object[] data = new Object[] {
				UiMessages.problemLabel + ": " + problem.getMessage() + ". " + 
				UiMessages.locationLabel + ": " + problemPath};
			
			try {
				clipboard.setContents(data, transfers);
			} catch (SWTError e) {
				// Only a failure to take the clipboard is swallowed, which silently drops the
				// copy; every other SWT error propagates.
				if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
					throw e;
				}
			}				
		} finally {
			clipboard.dispose();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// Enabled only for exactly one selected Indicator, which the cast in run depends on.
		boolean enabled = !selection.isEmpty() &&
			selection instanceof IStructuredSelection && 
			((IStructuredSelection)selection).size() == 1 &&
			((IStructuredSelection)selection).getFirstElement() instanceof Indicator; 
		action.setEnabled(enabled);
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.activePart = targetPart;
	}

}
