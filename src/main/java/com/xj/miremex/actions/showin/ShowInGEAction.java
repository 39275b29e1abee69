/*
 * Opens graphical editors for selected containers and also offers static helpers for opening
 * graphical and library editors. selectionChanged keeps the structured selection and enables the
 * action whenever it is non-empty. run passes that selection to openGraphicalEditor, which opens
 * one editor for each AbstractContainerElement and skips other objects. The editor id depends only
 * on whether the element is an Experiment. Open failures are logged and reported as a null result
 * rather than thrown.
 */
package com.xj.miremex.actions.showin;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.libraryeditor.LibraryEditorInput;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * ShowInGE action class.
 */
public class ShowInGEAction extends Action implements ISelectionChangedListener {

	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	private StructuredSelection selection;
	
	public ShowInGEAction() {
		super();
		setText(ActionLabels.showInGraphicalEditorText);
		setEnabled(false);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		System.out.println("ShowInGEAction.run()");
		// The field is null when the last selection was not a StructuredSelection.
		if (this.selection == null) return;
		openGraphicalEditor(selection);
	}

	
	/**
	 * Open graphical editors for given selection
	 * @param selection
	 * @return the last opened editor, or null if none was opened
	 */
	public static IEditorPart openGraphicalEditor(IStructuredSelection selection) {		
		IEditorPart editor = null;
		// Each container opens its own editor, and only the last one is returned. For example, a
		// selection of an experiment, a non-container and a class opens two editors and returns
		// the class editor. A selection with no containers returns null.
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof AbstractContainerElement) {
				editor = openGraphicalEditor((AbstractContainerElement)o, null);
			}
		}
		return editor;
	}
	
	/**
	 * Open graphical editor for specified <tt>element</tt> and select
	 * <tt>selElement</tt>
	 * @param element
	 * @param selElement
	 * @return the opened editor, or null if it could not be opened
	 */
	public static IEditorPart openGraphicalEditor(AbstractContainerElement element, AbstractGraphicalElement selElement) {
		IEditorPart part = null;
		// The editor input carries selElement so the opened editor can select that graphical
		// element; null means no element is selected.
		ElementContainerEditorInput input = new ElementContainerEditorInput(element, selElement);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {			
			String editorID = "";
			// Experiments use the experiment editor, and every other container uses the active
			// object class editor.
			if (element instanceof Experiment) {
				editorID = "com.xj.miremex.graphicaleditor.ExperimentEditor";
			} else {
				editorID = "com.xj.miremex.graphicaleditor.ActiveObjectClassEditor";
			}
			// The third argument false opens or reveals the editor without activating it.
			part = (EditorPart)page.openEditor(input, editorID, false);
		} catch (PartInitException pie) {
			// When the editor fails to open, the exception is logged and part stays null.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), pie);
		}
		return part;
	}
	
	public static void openLibraryEditor(Library library) {		
		LibraryEditorInput input = new LibraryEditorInput(library);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {			
			// The library editor is also opened without being activated, and failures are only
			// logged.
			page.openEditor(input, "com.xj.miremex.views.libraryeditor.LibraryEditor", false);
		} catch (PartInitException pie) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), pie);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		//update enabled state
		this.selection = (event.getSelection() instanceof StructuredSelection) ? (StructuredSelection) event.getSelection() : null;
		// A non-empty selection enables the action even if it holds no containers. In that case
		// run opens nothing.
		setEnabled(selection != null && !selection.isEmpty());
	}
	
}
