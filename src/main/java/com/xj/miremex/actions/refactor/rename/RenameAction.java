/*
 * Renames the single selected model element. selectionChanged stores the selection and enables the
 * action only when it holds exactly one element whose rename ability is not DISABLED. run flushes
 * pending edits through ActionUtilities, asks for the new name in a RenameDialog, and passes it to
 * performRename. performRename holds the project lock for its whole run. It builds the rename
 * operations, lets the user filter them in a compare dialog when the preview preference is on, and
 * adds link renames for active object classes. It then executes everything as one command on the
 * workspace command stack.
 */
package com.xj.miremex.actions.refactor.rename;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.refactor.CompareDialog;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.RenameCommand;
import com.xj.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.support.refactoring.RenameAbility;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;

public class RenameAction extends Action implements ISelectionChangedListener {

	private ISelection selection = null; //current selection (set by selectionChanged(..)  method)
	private final IWorkbenchSite site;

    public RenameAction(IWorkbenchSite site) {
		super();
		this.site = site;
		setText(ActionLabels.renameText);
	}

	/**
	 * The element is read again from the stored selection. The action is enabled only when
	 * getSelectedElement found one element, so run relies on that state being current.
	 */
	public void run() {  //in selectionChanged(ISelection selection) method we only check only element
		ActionUtilities.applyChanges();		
		AbstractModelElement element = getSelectedElement(selection);
		RenameDialog dialog = new RenameDialog(site.getShell(), element);		
		if (dialog.open() == Window.OK) {			
			RenameAction.performRename(element, dialog.getNewName(), site.getShell());
		}
	}

	/**
	 * Returns true when the name is unchanged or the command was executed, and false on cancel or
	 * any error. The lock is acquired before the try block and released in the finally block, so
	 * every return path, including the early one, releases it.
	 */
	public static boolean performRename(AbstractModelElement element, String newName, Shell shell) {
		ILock projectLock = Model.getProjectLock();
		projectLock.acquire();
		try {
			// The equality check uses the element as passed, before a Shadow is replaced by its
			// parent.
			if (element.getName().equals(newName)) {
				return true;
			}
			// A Shadow is renamed through its parent, which is also the name RenameDialog shows
			// and validates.
			if (element instanceof Shadow) {
				element = ((Shadow)element).getParent();
			}
			List commands = RenameCommand.createRenameOperations(element, newName, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());			
			
			IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
			// Cancelling the compare dialog throws InterruptedException. The catch block below
			// turns it into a silent false return, and no command is executed.
			if(preferenceStore.getBoolean("RefactorRenamePreviewChanges")) {
				CompareDialog dialog = new CompareDialog(shell, commands);
				if(dialog.open() == Window.OK) {
					commands = dialog.getSelectedOperations();
				} else {
					throw new InterruptedException("User has cancelled rename during observing changes");
				}
			}			

			if (element instanceof ActiveObjectClass) {
				//fix names in containerlinks
				String linkName = newName.substring(0, 1).toLowerCase() + newName.substring(1); 				
				List containerLinks = ModelUtilities.findContainerLinksToOwner((ActiveObjectClass)element);
				for (Iterator it = containerLinks.iterator(); it.hasNext();) {
					ContainerLink cl = (ContainerLink) it.next();
					// These operations are added after the preview, so they never appear in the
					// compare dialog and are applied whenever the rename proceeds. They are added
					// to the list the compare dialog returned, or to the list built above when
					// there was no preview.
					commands.add(new SimplePropertyChangeOperation(cl, "Name", linkName));					
				}
			}					
			// All operations run as a single RenameCommand, so one undo reverts the whole rename,
			// including the link names.
			MiremexWorkspace.getCommandStack().execute(new RenameCommand(commands, RenameCommand.formatCommandName(element)));			
				
		} catch (Exception e) {
			// InvocationTargetException and CoreException are reported through the JDT exception
			// handler. InterruptedException, which comes from a preview cancel, returns false
			// without a message. Any other exception is logged and shown in an error box on the
			// given shell.
			if (e instanceof InvocationTargetException) {
				ExceptionHandler.handle((InvocationTargetException)e, "Rename", "Element was not renamed");
				return false;
			} 
			if (e instanceof CoreException) {
				ExceptionHandler.handle((CoreException)e, "Rename", "Element was not renamed");
				return false;
			}
			if (e instanceof InterruptedException) {
				return false;
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			messageBox.setMessage(DialogMessages.errorMessage);
			messageBox.setText(DialogMessages.errorTitle);
			messageBox.open();		
			return false;
		} finally {
			projectLock.release();
		}
		return true;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		this.selection = event.getSelection();
		// The enabled state uses the same single-renamable-element test that run relies on.
		setEnabled(getSelectedElement(selection) != null);
	}
	
	/**
	 * Returns the element only when the selection is structured, has exactly one item, that item
	 * is an AbstractModelElement, and its RenameAbility is not DISABLED. In every other case,
	 * including an empty selection, it returns null.
	 */
	private static AbstractModelElement getSelectedElement(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;			
			if (sel.size() == 1 
					&& sel.getFirstElement() instanceof AbstractModelElement 
					 && !(RenameAbility.get((AbstractModelElement) sel.getFirstElement()).equals(RenameAbility.DISABLED))) {
				return (AbstractModelElement) sel.getFirstElement();
			}
		}
		return null;
	}	
	

}
