/*
 * Lets the user edit the workspace's library list through a working copy taken at construction.
 * The table rows and the copy are kept aligned index by index: both are filled in the same order,
 * Add appends to both, and Remove deletes the same indices from both. Add asks for jar files,
 * loads each through OpenLibraryAction.loadLibrary and appends the successes. On OK the workspace
 * is reconciled with the copy under a busy cursor and LibrariesLinkMediator is asked for a
 * properties update; Cancel leaves the workspace untouched.
 */
package com.miremex.ui;

import com.xj.miremex.LibrariesLinkMediator;
import com.xj.miremex.actions.file.OpenLibraryAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LibrariesDialog extends Dialog {

	/**
	 * Working copy of the workspace libraries; edits reach the workspace only in okPressed.
	 */
	private List<Library> libraries;
	
	private static final int NAME_COLUMN_WIDTH = 110;
	private static final int PATH_COLUMN_WIDTH = 425;

	private FileDialog fileDialog;
	private Table libraryTable;
	private Button addButton;
	private Button removeButton;
	
	/**
	 * Remove is enabled only while at least one row is selected.
	 */
	private void updateRemoveButton() {
		final int[] selection = libraryTable.getSelectionIndices();
		removeButton.setEnabled(selection.length > 0);
	}

	public LibrariesDialog(final Shell parent) {
		super(parent);
		this.libraries = new ArrayList<Library>(MiremexWorkspace.getWorkspace().getLibraries());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		return createLibrariesContents(parent);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(UiMessages.LIBRARIES_DIALOG_TITLE);
	}
	
	@Override
	protected void okPressed() {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			@Override
			public void run() {
				// Iterates over a snapshot, because removeModelElement changes the workspace list
				// being walked.
				for (Library l : new ArrayList<Library>(MiremexWorkspace.getWorkspace().getLibraries())) {
					if (!libraries.contains(l)) {
						MiremexWorkspace.getWorkspace().removeModelElement(l);
					}
				}
				// Snapshot taken after the removals, so only libraries not already in the
				// workspace are added.
				List<Library> addedLibraries = new ArrayList<Library>(MiremexWorkspace.getWorkspace().getLibraries());
				for (Library l : libraries) {
					if (!addedLibraries.contains(l)) {
						MiremexWorkspace.getWorkspace().addModelElement(l);
					}
				}
			}
		});
		// Runs after the busy block, once the workspace reflects the edited list.
		LibrariesLinkMediator.get().requestForPropertiesUpdate();
		super.okPressed();
	}

	/**
	 * Opens and activates the view with the given id in the active page; a PartInitException is
	 * printed, not rethrown.
	 */
	public static void showView(String id) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			page.showView(id, null, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	private Control createLibrariesContents(Composite parent) {

		// Create the layout
		GridLayout gridLayout = new GridLayout();
		// The table sits in the first column and the Add and Remove buttons in the second.
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = 10;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(gridLayout);

		// Create the libraries label
		GridData labelData = new GridData();
		labelData.horizontalSpan = 3;
		Label label = new Label(composite, SWT.NONE);
		label.setText(UiMessages.LIBRARIES_LABEL);
		label.setLayoutData(labelData);

		// Create a table with multiselection and visible lines
		GridData tableData = new GridData();
		// Spanning two rows lets the Add and Remove buttons stack beside the table.
		tableData.verticalSpan = 2;
		tableData.widthHint = 720;
		tableData.heightHint = 260;
		tableData.verticalAlignment = GridData.FILL;

		libraryTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		libraryTable.setLayoutData(tableData);
		libraryTable.setLinesVisible(true);
		libraryTable.setHeaderVisible(true);

		String[] columnTitles = { UiMessages.COLUMN_NAME, UiMessages.COLUMN_PROVIDER,
				UiMessages.COLUMN_VERSION, UiMessages.COLUMN_PATH };
		for (int i = 0; i < columnTitles.length; i++) {
			TableColumn column = new TableColumn(libraryTable, SWT.NONE);
			column.setText(columnTitles[i]);
			int newWidth = 0;
			// Name and Provider get 110 pixels, Version 55 and Path 425.
			switch (i) {
			case 0:
			case 1:
				newWidth = NAME_COLUMN_WIDTH;
				break;
			case 2:
				newWidth = 55;
				break;
			case 3:
				newWidth = PATH_COLUMN_WIDTH;
				break;
			}
			column.setWidth(newWidth);
		}
		libraryTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateRemoveButton();
			}
		});

		// Create the add button
		GridData buttonData = new GridData();
		buttonData.horizontalAlignment = GridData.FILL;

		addButton = new Button(composite, SWT.NONE);
		addButton.setText(UiMessages.BUTTON_ADD);
		addButton.setLayoutData(buttonData);
		addButton.addSelectionListener(addListener);

		// Create the remove button
		buttonData = new GridData();
		buttonData.horizontalAlignment = GridData.FILL;
		buttonData.verticalAlignment = GridData.BEGINNING;
		removeButton = new Button(composite, SWT.NONE);
		removeButton.setText(UiMessages.BUTTON_REMOVE);
		removeButton.addSelectionListener(removeListener);
		removeButton.setLayoutData(buttonData);
		
		// Filling comes before the button update, so Remove starts disabled with no row selected.
		fillTable();
		updateRemoveButton();

		return composite;
	}

	private void fillTable() {
		for (Library lib : MiremexWorkspace.getWorkspace().getLibraries()) {
			addLibraryRow(lib);
		}
	}
	
	private void addLibraryRow(Library lib) {
		TableItem item = new TableItem(libraryTable, SWT.NONE);
		item.setText(0, lib.getName());
		item.setText(1, lib.getProvider());
		item.setText(2, lib.getVersionMajor() + "." + lib.getVersionMinor() + "." + lib.getVersionBuild());
		// A library with no file shows an empty Path cell.
		item.setText(3, lib.getLibraryFile() == null ? "" : lib.getLibraryFile());
	}

	private SelectionListener addListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			final String[] files = chooseLibraryFiles();
			BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
				@Override
				public void run() {
					for (String file : files) {
						// Entries whose canonical path could not be built are left as null slots
						// at the end of the array.
						if (file == null) {
							continue;
						}
						Library lib = OpenLibraryAction.loadLibrary(file, false);
						if (lib != null) {
							// Row and list entry are appended together to keep row i matching
							// libraries.get(i).
							addLibraryRow(lib);
							libraries.add(lib);
						}
					}
				}
			});
		}
	};

	private SelectionListener removeListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Because rows and list are aligned, selected row indices index libraries directly.
			// The libraries are gathered first and removed afterwards, since removing by index one
			// at a time would shift the later indices.
			int[] selection = libraryTable.getSelectionIndices();
			List<Library> toRemove = new ArrayList<Library>();
			for (int i : selection) {
				toRemove.add(libraries.get(i));
			}
			libraries.removeAll(toRemove);
			libraryTable.remove(selection);
			updateRemoveButton();
		}
	};

	private String[] chooseLibraryFiles() {
		// The file dialog is created once and reused, so it keeps its filters and last folder
		// between uses.
		if (fileDialog == null) {
			fileDialog = new FileDialog(getShell(), SWT.MULTI);
			fileDialog.setFilterNames(new String[] { UiMessages.FILTER_JAR_FILES,
					UiMessages.FILTER_ALL_FILES });
			fileDialog.setFilterExtensions(new String[] { "*.jar", "*.*" });
		}
		fileDialog.open();
		String[] fileNames = fileDialog.getFileNames();

		String[] fullPaths = new String[fileNames.length];
		int fullPathsIndex = 0;
		String separator = System.getProperty("file.separator");
		for (String fileName : fileNames) {
			// getFileNames returns bare names relative to getFilterPath, so each is joined to that
			// folder with the platform separator; for example folder /libs and name a.jar give
			// /libs/a.jar before canonicalisation.
			File file = new File(fileDialog.getFilterPath() + separator + fileName);
			try {
				// The index advances only on success, so a failed entry leaves a trailing null
				// instead of a gap.
				fullPaths[fullPathsIndex++] = file.getCanonicalPath();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return fullPaths;
	}
}
