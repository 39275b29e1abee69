package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.wizard.Wizard;

/**
 * Asks where to export a library and how: the jar path, and whether its labels go to a resource
 * bundle. The export itself is the caller's, once the wizard finished.
 */
public class LibraryExportWizard extends Wizard {

	/** The option to write the labels of the library to a resource bundle in the jar. */
	public static final int MODE_EXTERNALIZE_LABELS = 1;

	/** The option to add the documentation of the library's classes. */
	public static final int MODE_JAVADOC = 2;

	private final Library library;
	private LibraryExportPage exportPage;
	private String jarPath;
	private boolean externalizeLabels;

	public LibraryExportWizard(Library library) {
		this.library = library;
		setWindowTitle(ActionLabels.exportLibraryText);
	}

	@Override
	public void addPages() {
		exportPage = new LibraryExportPage(library);
		addPage(exportPage);
	}

	/**
	 * Takes the choices, and keeps the jar path as the library's last export.
	 */
	@Override
	public boolean performFinish() {
		jarPath = exportPage.getJarPath().trim();
		externalizeLabels = exportPage.isOptionSelected(MODE_EXTERNALIZE_LABELS);
		MiremexWorkspace.getWorkspace().getSettings().addToExportHistory(library.getId(), jarPath);
		return true;
	}

	/**
	 * The jar chosen, or null before the wizard finished.
	 */
	public String getJarPath() {
		return jarPath;
	}

	public boolean isExternalizeLabels() {
		return externalizeLabels;
	}
}
