package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the library export wizard: where the library's jar goes, and the export options.
 * It is complete while the jar path is not blank.
 */
public class LibraryExportPage extends WizardPage {

	private final Library library;
	private ExportJarSettingsComposite settingsComposite;

	public LibraryExportPage(Library library) {
		super("LibraryExportPage"); //$NON-NLS-1$
		this.library = library;
		setTitle(ActionLabels.exportLibraryText);
	}

	@Override
	public void createControl(Composite parent) {
		settingsComposite = new ExportJarSettingsComposite(parent, SWT.NONE, this, library);
		setControl(settingsComposite);
		setPageComplete(getJarPath().trim().length() > 0);
	}

	/**
	 * The path of the jar as typed.
	 */
	public String getJarPath() {
		return settingsComposite.getJarPath();
	}

	/**
	 * The state of the option checkbox of the mode, one of LibraryExportWizard's MODE constants.
	 */
	public boolean isOptionSelected(int mode) {
		return Boolean.TRUE.equals(settingsComposite.getOptionValue(Integer.valueOf(mode)));
	}
}
