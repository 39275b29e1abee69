/*
 * Opens the export wizard for one selected model, as an applet or an application depending on the
 * constructor flag. selectionChanged enables the action and remembers the model only when exactly
 * one model is selected and it has a usable experiment. run applies pending edits, saves the model
 * if it is dirty, runs the wizard, prepares the experiment's model and exports it. Before
 * exporting, it asks for confirmation if the model has errors.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.ui.ExportModelWizard;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.UiMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The action which opens wizard for applet or application exporting
 */
public class ExportModelAction extends AbstractSelectionListenerAction {
	/**
	 * Chooses the label, icon, experiment filter and export type.
	 */
	private boolean applet;
	/**
	 * Kept from the last selection that enabled the action; a later selection that disables it
	 * leaves this set.
	 */
	private Model model;
	
	public ExportModelAction(IWorkbenchWindow window, boolean applet) {
		super(window);
		this.applet = applet;
		configure();
	}

	private void configure() {
		setId("com.xj.miremex.actions.model.ExportModelAction"); //$NON-NLS-1$
		setText(applet ? UiMessages.exportAppletText : UiMessages.exportApplicationText);
		setToolTipText(ActionLabels.exportModelToolTip);
		setImageDescriptor(im.findImage(applet ? "ExportApplet" : "ExportApplication", ImageManager.ImageType.TOOLBAR, false));//$NON-NLS-1$//$NON-NLS-2$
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
		ExportModelWizard wizard = new ExportModelWizard(model, applet);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setMinimumPageSize(300, 125);
		// Export happens only when the dialog ends with OK and the wizard also reports it can
		// export.
		if (dialog.open() == WizardDialog.OK && wizard.canExport()) {
			// For applets the optional flag comes from the wizard; for applications it is read
			// from preferences, defaulting to true.
			ModelExporter exporter = new ModelExporter(
				wizard.getExperiment(), 
				applet ? ModelExporter.ExportType.APPLET : ModelExporter.ExportType.APPLICATION,
				wizard.getPlatformType(), 
				wizard.getExportName(),
				wizard.getLocale(),
				applet ? wizard.getOptionalFlag() : Platform.getPreferencesService().getBoolean("com.xj.miremex.preferences", PreferenceKeys.exportPreferenceFlag, true, null),
				wizard.isIncludeData()
			);
			try {
				// The export goes by the chosen experiment's model, which shadows the field here.
				Model model = wizard.getExperiment().getModel();
				
				ModelExporter.prepareForExport(model, applet ? ModelExporter.ExportType.APPLET : ModelExporter.ExportType.APPLICATION, wizard.getExperiment());
				
				// The question is asked only when the model has errors; answering no skips the
				// export without a message.
				if (!model.hasErrors(true) 
						|| MessageDialog.openQuestion(shell, DialogMessages.exportQuestionTitle, String.format(DialogMessages.exportWithErrorsQuestion, model.getName()))) {				
					exporter.export();
				}				
			} catch(Throwable e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.exportErrorMessage, e);
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		boolean en = false;
		// actualSelecton is updated by the super call above, so that call must come first.
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model model = models.get(0);
			Collection<IExperiment> all = new ArrayList<IExperiment>(); 
			Collection<IExperiment> exps = new ArrayList<IExperiment>(); 
			Collections.addAll(all, model.getExperiments().toArray(new IExperiment[model.getExperiments().size()]));
			Collections.addAll(all, model.getCustomExperiments().toArray(new IExperiment[model.getCustomExperiments().size()]));
			for (IExperiment ex : all) {
				// For example, a model whose only experiment is an optimization experiment
				// disables the applet export, but it enables the application export if that
				// experiment is not excluded from build.
				if (!applet || (!(ex instanceof OptimizationExperiment) && !(ex instanceof CustomExperiment))) {
					// The cast assumes each experiment is an AbstractModelElement.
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
