/*
 * Opens the Forio export wizard for one selected model. The action is enabled only when exactly
 * one model is selected and it has at least one regular or custom experiment that is neither an
 * optimization experiment nor excluded from build. run applies pending edits, saves a dirty model,
 * then opens the export dialog, leaving all export choices to the wizard.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.ui.ForioExportWizard;
import com.miremex.ui.ExportWizardDialog;
import com.miremex.ui.UiMessages;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportModelToForioAction extends AbstractSelectionListenerAction {
	public static final boolean AVAILABLE = false;

	/**
	 * Kept from the last selection that enabled the action; a selection that disables it does not
	 * clear it.
	 */
	private Model model;
	
	public ExportModelToForioAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}

	private void configure() {
		setId("com.xj.miremex.actions.model.ExportModelToForioAction"); //$NON-NLS-1$
		setText(UiMessages.exportToForioText);
		setToolTipText(ActionLabels.exportModelToolTip);
		setImageDescriptor(im.findImage("Forio", ImageManager.ImageType.TOOLBAR, false));//$NON-NLS-1$
		setEnabled(false);
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		if (model == null) {
			return;
		}
		// A false result from saving ends the action before the wizard opens.
		if (!SaveAction.saveDirtyModel(model)) {
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ForioExportWizard wizard = new ForioExportWizard(model);
		ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard);
		// Sets the smallest size the wizard pages may take in this dialog.
		dialog.setMinimumPageSize(250, 200);
		dialog.open();
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The super call must come first because it updates actualSelecton.
		super.selectionChanged(part, selection);
		boolean en = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model model = models.get(0);
			Collection<IExperiment> all = new ArrayList<IExperiment>(); 
			Collection<IExperiment> exps = new ArrayList<IExperiment>(); 
			Collections.addAll(all, model.getExperiments().toArray(new IExperiment[model.getExperiments().size()]));
			Collections.addAll(all, model.getCustomExperiments().toArray(new IExperiment[model.getCustomExperiments().size()]));
			for (IExperiment ex : all) {
				// Custom experiments count here; only optimization experiments are filtered out.
				if (!(ex instanceof OptimizationExperiment)) {
					if (!((AbstractModelElement)ex).isExcludeFromBuild()) {
						exps.add(ex);
					}
				}
			}
			if (exps.size() > 0) {
				this.model = model;
				en = true;
			}
		}
		setEnabled(en);
	}
}
