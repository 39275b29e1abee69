/*
 * Creates the element built by ExperimentWizard in the model of the selected tree node, adds it
 * with a create command on the workspace command stack, and selects it in the model tree.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.showin.ShowInGEAction;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ExperimentWizard;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create new experiment
 * 
 */
public class NewExperimentAction extends AbstractNewAction {
	public NewExperimentAction() {
		setText(ActionLabels.newExperiment);
		setImageDescriptor(im
				.findImage("icons/etool16/NewExperiment_wiz.gif"));
	}
	
	
	@Override
	public void run() {
		// commit property editor changes
		ActionUtilities.applyChanges();
		
		// The action needs a current selection whose first element is a tree node lying under a
		// model; otherwise it returns without opening the wizard.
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

		
		ExperimentWizard wizard = new ExperimentWizard(model);
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		assert window != null;
		Shell shell = window.getShell();
		assert shell != null;
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Cancelling the wizard leaves the model unchanged.
		if (dialog.open() == Window.OK) {
			AbstractModelElement el = wizard.getCreatedElement();
			CreateCommand cmd = new CreateCommand(model, el);
			MiremexWorkspace.getCommandStack().execute(cmd);
			// Only an Experiment is opened in the graphical editor; other created elements are
			// only selected in the tree.
			if (el instanceof Experiment) {
				ShowInGEAction.openGraphicalEditor((Experiment) el,
						null);
			}
			CommandUtil.getTreeView().setSelection(new StructuredSelection(el));
		}
	}
}
