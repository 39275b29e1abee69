package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the new dimension wizard: it holds the dimension panel (DimensionPage), which
 * reports its errors and completeness on this page.
 *
 * @see WizardPageContainer
 */
class DimensionWizardPage extends WizardPage {

	private final Model model;
	private final WizardPageContainer container;
	private final Dimension sourceDimension;
	private final String initialName;
	private DimensionPage dimensionPage;

	/**
	 * @param model the model that gets the dimension
	 * @param container the wizard
	 * @param sourceDimension the dimension offered to inherit from, or null
	 * @param initialName the name first shown
	 */
	public DimensionWizardPage(Model model, WizardPageContainer container, Dimension sourceDimension,
			String initialName) {
		super("dimensionPage"); //$NON-NLS-1$
		this.model = model;
		this.container = container;
		this.sourceDimension = sourceDimension;
		this.initialName = initialName == null ? "" : initialName; //$NON-NLS-1$
		setTitle(WizardMessages.newDimensionTitle);
	}

	@Override
	public void createControl(Composite parent) {
		dimensionPage = new DimensionPage(parent, SWT.NONE, model, container, this, sourceDimension, initialName);
		setControl(dimensionPage);
	}

	/**
	 * @return the panel on which the dimension is defined; null before the page is shown
	 */
	public DimensionPage getDimensionPage() {
		return dimensionPage;
	}

	/**
	 * @return the name given on the page
	 */
	public String getDimensionName() {
		return dimensionPage.getDimensionName();
	}
}
