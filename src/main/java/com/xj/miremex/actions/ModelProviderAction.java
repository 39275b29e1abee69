package com.xj.miremex.actions;

import com.xj.miremex.actions.createnew.AbstractNewAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.BaseModelWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the actions that give the workspace a new model through a wizard (new model, import):
 * perform runs the wizard and opens the model it made in the workspace, selected in the model tree.
 */
public abstract class ModelProviderAction extends AbstractNewAction {

    /**
     * Opens the wizard; once it finishes with a model, the model is opened in the workspace (if
     * the wizard did not open it already) and selected in the model tree.
     */
    protected void perform(BaseModelWizard wizard) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }
        WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
        if (dialog.open() != Window.OK || wizard.getModel() == null) {
            return;
        }
        Model model = wizard.getModel();
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        if (!workspace.getModels().contains(model)) {
            workspace.addModelElement(model);
        }
        // The tree shows the model as the workspace reports it added; it is selected there.
        IViewPart tree = window.getActivePage() == null ? null
                : window.getActivePage().findView("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
        if (tree != null && tree.getSite().getSelectionProvider() != null) {
            tree.getSite().getSelectionProvider().setSelection(new StructuredSelection(model));
        }
    }
}
