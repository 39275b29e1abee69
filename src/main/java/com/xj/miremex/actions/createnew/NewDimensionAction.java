/*
 * Creates a dimension in the model of the selected tree element through WizardPageContainer and
 * selects it in the model tree. Selection tracking and model lookup come from AbstractNewAction.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.WizardPageContainer;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action creates dimension
 * 
 */
public class NewDimensionAction extends AbstractNewAction {

	/**
	 * Constructor. Sets up action
	 */
	public NewDimensionAction() {
		setText(ActionLabels.newDimension);
		setImageDescriptor(im
				.findImage("icons/etool16/NewDimension_wiz.gif"));
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// commit property editor changes
		ActionUtilities.applyChanges();
		
		// Nothing happens without a current selection, a tree node as its first element, and a
		// model above that node.
		if (selection == null) {
			return;
		}
		assert selection instanceof IStructuredSelection;
		Object element = selection.getFirstElement();
		if (element == null || !(element instanceof ITreeNode)) {
			return;
		}
		Model model = extractModel(element);
		if (model == null) {
			return;
		}

		//extract dimension parent for new dimension to add to
		Dimension parent = null;
		// A selected dimension is given to the wizard as its parent; any other selected node gives
		// null.
		if (element instanceof Dimension) {
			parent = (Dimension) element;
		}
		WizardPageContainer wizard = new WizardPageContainer(model, parent);
		// The wizard starts with a dimension name not yet used in the model, derived from the
		// default dimension name.
		wizard.setDimensionName(model.getFreeElementName(DefaultNames.dimension));
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		assert window != null;
		Shell shell = window.getShell();
		assert shell != null;
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == Window.OK) {
			//create dimension and add to selected one
			Dimension dim = wizard.getDimension();
			// The new dimension is created in the model itself, whichever element was selected;
			// the parent only reaches the wizard.
			CreateCommand cmd = new CreateCommand(model, dim);
			MiremexWorkspace.getCommandStack().execute(cmd);
			CommandUtil.getTreeView().setSelection(new StructuredSelection(dim));
		}
	}
}
