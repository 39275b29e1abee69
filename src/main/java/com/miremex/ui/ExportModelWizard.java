/*
 * Collects export choices for a model through one wizard page and keeps them after the wizard
 * closes, so the caller can read them through its getters. The constructor reuses or creates a
 * named dialog-settings section. addPages builds the page. If canExport is true, performFinish
 * copies the page's file name, experiment, data flag, locale and option into fields, then records
 * the file name in the workspace export history under the model id.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;

/**
 * Export model wizard.
 * 
 */
public class ExportModelWizard extends Wizard {

	private ExportWizardPage exportPage;

	private String exportName = null;
	
	private Model model;

	private IExperiment experiment;
	
	private boolean includeData;
	
	private boolean forDistribution;
	
	private Locale locale;
	
	private Boolean optionalFlag;

	public ExportModelWizard(Model model, boolean forDistribution) {
		super();

		this.model = model;
		this.forDistribution = forDistribution;
		IDialogSettings dialogSettings = MireMexUIPlugin.getDefault().getDialogSettings();
		// $NON-NLS-1$
		IDialogSettings settings = dialogSettings.getSection("ExportModelWizard");
		// The section persists across openings of the wizard, so it is created only the first time
		// and reused afterwards.
		if (settings == null) {
			// $NON-NLS-1$
			settings = dialogSettings.addNewSection("ExportModelWizard");
		}
		setDialogSettings(settings);
	}

	@Override
	public boolean performFinish() {
		// canExport reads exportPage, so finishing requires addPages to have run. When export is
		// not possible, the fields keep their previous values, yet true is still returned and the
		// wizard closes.
		if (canExport()) {
			exportName = exportPage.getFileName();
			experiment = exportPage.getExperiment();
			// The include-data flag comes from the page's output-validity check, not from a
			// separate option.
			includeData = exportPage.isOutputValid();
			locale = exportPage.getLocale();
			optionalFlag = exportPage.getBooleanOption();
			
			
			MiremexWorkspace.getWorkspace().getSettings().addToExportHistory(model.getId(), exportName);
		}
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(UiMessages.exportModelWizardTitle);
		
		exportPage = new ExportWizardPage(model, forDistribution);
		addPage(exportPage);
	}

	public String getExportName() {
		return exportName;
	}
	
	public IExperiment getExperiment() {
		return experiment;
	}
	
	public boolean isIncludeData() {
		return includeData;
	}	

	public boolean isForDistribution() {
		return forDistribution;
	}
	
	public Locale getLocale() {
		return locale;
	}


	
	public Boolean getOptionalFlag() {
        return optionalFlag;
    }

	/**
	 * Gives the platform type of the current platform
	 * 
	 * @return - {@link ExportConstants.Platform} instance
	 */
	public ExportConstants.Platform getPlatformType(){
		// Only the three listed build codes map to a specific platform; any other code is logged
		// and falls back to ALL.
		switch (BuildInfo.getPlatformCode()) {
		case 123:
			return ExportConstants.Platform.WINDOWS;
		case 456:
			return ExportConstants.Platform.MAC;
		case 789:
			return ExportConstants.Platform.LINUX;
		default:
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), // $NON-NLS-1$
					"Unknown OS");
			return ExportConstants.Platform.ALL;
		}
	}
	
	/**
	 * Indicates that all parameters are entered
	 */
	public boolean canExport(){
		// Uses the page created in addPages; before that exportPage is null and this throws
		// NullPointerException.
		return exportPage.isFlagSet();
	}
}
