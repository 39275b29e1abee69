/*
 * Opens the RTM export wizard for one selected model. The action is enabled only when exactly one
 * model is selected and at least one of its regular experiments is neither an optimization
 * experiment nor excluded from build. run applies pending edits, saves a dirty model, then opens
 * the export dialog.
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
import com.miremex.ui.ExportWizardDialog;
import com.miremex.ui.UiMessages;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.RtmExportWizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportModelToRTMAction extends AbstractSelectionListenerAction {

	/**
	 * Kept from the last selection that enabled the action and not cleared when it is later
	 * disabled.
	 */
	private Model model;
	
	public ExportModelToRTMAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}

	private void configure() {
		setId("com.xj.miremex.actions.model.ExportModelToRTMAction"); //$NON-NLS-1$
		setText(UiMessages.exportToRtmText);
		setToolTipText(ActionLabels.exportModelToolTip);
		setImageDescriptor(im.findImage("Rtm", ImageManager.ImageType.TOOLBAR, false));//$NON-NLS-1$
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
		RtmExportWizard wizard = new RtmExportWizard(model);
		ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard);
		// No minimum page size is set here, so the dialog keeps its default sizing.
		dialog.open();
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Must come first so that actualSelecton reflects the new selection.
		super.selectionChanged(part, selection);
		boolean en = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model model = models.get(0);
			Collection<IExperiment> all = new ArrayList<IExperiment>(); 
			Collection<IExperiment> exps = new ArrayList<IExperiment>(); 
			// Only regular experiments are gathered; custom experiments never enable this action.
			Collections.addAll(all, model.getExperiments().toArray(new IExperiment[model.getExperiments().size()]));
			for (IExperiment ex : all) {
				if (!(ex instanceof OptimizationExperiment)) {
					if (!((AbstractModelElement)ex).isExcludeFromBuild()) {
						exps.add(ex);
					}
				}
			}
			// A model whose experiments are all optimization or excluded ones leaves the action
			// disabled.
			if (exps.size() > 0) {
				this.model = model;
				en = true;
			}
		}
		setEnabled(en);
	}
}
