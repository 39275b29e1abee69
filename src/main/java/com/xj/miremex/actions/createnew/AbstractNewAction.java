package com.xj.miremex.actions.createnew;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Actions of this class extract model elements parent from selection and
 * enable/disable acton when appropriate elements are selected of from selection
 */
public class AbstractNewAction extends Action implements
		ISelectionChangedListener {
	/**
	 * Extracted selection from the workbench. It may not up to date!
	 */
	protected IStructuredSelection selection = null;
	
	/**
	 * Shared by every subclass to resolve toolbar icons from this plugin's bundle.
	 */
	protected static final ImageManager im = ImageManager
			.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	/**
	 * Starts disabled until selectionChanged sees a non-empty structured selection.
	 */
	public AbstractNewAction() {
		// Action is enabled only when suitable tree elements is selected
		setEnabled(false);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection sel = event.getSelection();
		// Any other selection, or an empty one, clears the stored selection and disables the
		// action.
		if (sel instanceof IStructuredSelection && !sel.isEmpty()) {
			selection = (IStructuredSelection) sel;
			setEnabled(true);
		} else {
			selection = null;
			setEnabled(false);
		}
	}

	/**
	 * Returns model which parent is currently in turn for model elements to be
	 * added to.
	 * 
	 * @param element
	 *            of the tree
	 * @return a model which contain given element
	 */
	protected Model extractModel(Object element) {
		// Throws ClassCastException when the element is not an ITreeNode; callers check this
		// before calling.
		ITreeNode currentElement = (ITreeNode) element;
		// Walks up the tree until a Model is found; returns null when the root is reached without
		// one.
		while (currentElement != null && !(currentElement instanceof Model)) {
			currentElement = currentElement.getTreeParent();
		}
		if (currentElement != null && currentElement instanceof Model) {
			return (Model) currentElement;
		} else {
			return null;
		}
	}
}
