/*
 * Creates a new agent class in the model of the selected tree element through a wizard, after a
 * license-based limit check. AbstractNewAction supplies the selection as tree selections change.
 * The wizard's commands run as one compound command, together with a library reference when the
 * chosen template has one. The new class then opens in the graphical editor and is selected in the
 * tree.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.showin.ShowInGEAction;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.ui.commands.AddLibraryCommand;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.NewActiveObjectWizard;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewAOCAction extends AbstractNewAction {
	/**
	 * Creates new ActiveObjectClass action
	 */
	public NewAOCAction() {
		setText(ActionLabels.newAgent);
		setImageDescriptor(im
				.findImage("icons/etool16/NewActiveObject_wiz.gif"));
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// commit property editor changes
		ActionUtilities.applyChanges();
		
		// selection is null until a non-empty structured selection arrives, so nothing happens
		// while the tree has no usable selection.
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

		// check license limits
		long modif = LicenseManager.getCachedModification();
		boolean composite = LicenseManager.hasFlag(modif, 4096L);
		// Creation is allowed when neither license flag 1 nor flag 4096 is set, or when the model
		// has fewer than 8 classes. For example, with flag 1 set and 8 classes already present,
		// the limit message is shown and nothing is created.
		if (!LicenseManager.hasFlag(modif, 1L) && !composite
				|| model.getActiveObjectClasses().size() < 8) {
			// everything is ok
		} else {
			// With flag 4096 set, the plain limit message is used; otherwise the introduction is
			// followed by the maximum, formatted with 8.
			String message = composite ? DialogMessages.agentLimitExceeded : DialogMessages.agentLimitExceededIntro + (String.format(DialogMessages.maxAgentsFormat, 8));
			LimitationChecker.showMessage(message);
			return;
		}
		
				
		NewActiveObjectWizard wizard = new NewActiveObjectWizard(model);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(750, 400);	
		if (dialog.open() == Window.OK) {
			CompoundCommand command = new CompoundCommand("Create agent command");
			List<ICommand> commands = wizard.buildCommands();
			for (ICommand c : commands) 
				command.addCommand(c);
			
			//if chosen template include jar file it should be added
			if (wizard.getWizardData().findLibraryReference() != null) {
				command.addCommand(new AddLibraryCommand(new StructuredSelection(model),
						wizard.getWizardData().findLibraryReference()));	
			}
				
			// The wizard's commands and the optional library command run as one compound command,
			// in the order they were added.
			MiremexWorkspace.getCommandStack().execute(command);
			// now select and show created element
			ActiveObjectClass ac = wizard.getCreatedObjectClass();
			// The created class is opened in the graphical editor before it is selected in the
			// model tree.
			ShowInGEAction.openGraphicalEditor(ac, null);

			CommandUtil.getTreeView().setSelection(new StructuredSelection(ac));
		}
	}
}
