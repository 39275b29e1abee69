package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Export wizard page on which the experiment of the model to export is chosen, with the locale
 * of the export; it shows an {@link ExperimentSelectionComposite}, which also puts its warnings on
 * this page.
 */
public class ExperimentPage extends WizardPage {

	private Model model;
	private boolean includeCustom;
	private ExperimentSelectionComposite content;

	/**
	 * @param includeCustom whether the custom experiments are offered too; such an export (to the
	 *            hosting service) takes no locale, so the page then shows the simple form, with no
	 *            locale row
	 * @param banner the image of the page, or null for none
	 */
	public ExperimentPage(Model model, boolean includeCustom, ImageDescriptor banner) {
		super(""); //$NON-NLS-1$
		this.model = model;
		this.includeCustom = includeCustom;
		setImageDescriptor(banner);
	}

	@Override
	public void createControl(Composite parent) {
		content = new ExperimentSelectionComposite(parent, model, includeCustom, includeCustom, this);
		setControl(content);
		setTitle(UiMessages.EXPERIMENT_PAGE_TITLE);
		setDescription(UiMessages.EXPERIMENT_PAGE_DESCRIPTION);
	}

	/**
	 * The chosen experiment; needs createControl to have run.
	 */
	public IExperiment getExperiment() {
		return content.getSelectedExperiment();
	}

	/**
	 * The chosen locale of the export, or null for the default one.
	 */
	public Locale getSelectedLocale() {
		return content.getSelectedLocale();
	}

	/**
	 * The chosen run option, or null when the page offers none (the model's own setting holds).
	 */
	public Boolean getRunOptions() {
		return content.getSelectedFlag();
	}
}
