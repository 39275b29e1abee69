/*
 * Builds a four-column panel where the user picks the output path for exporting a library as a jar
 * and sets export options. The starting path comes from the workspace export history for the
 * library id, or else is derived from the model folder and the library name. The option checkboxes
 * keep their state in optionValues, keyed by wizard mode constants, and persist it as workspace
 * custom properties. Editing the path updates the completion state of the owning
 * LibraryExportPage.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.library.Library;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel with settings for export jar library
 * Consist of jar location and additional options
 */
class ExportJarSettingsComposite extends Composite {
	/**
	 * Set in buildLayout and by the Browse button; typing in the text field does not change it,
	 * which is why getJarPath reads the text instead.
	 */
	private String						jarPath				= null;
	private Label						titleLabel			= null;
	/**
	 * Maps a LibraryExportWizard mode constant to the Boolean selection of its checkbox.
	 */
	private Map<Integer, Object>		optionValues		= new HashMap<Integer, Object>();
	private Text						jarPathText			= null;
	private Button						browseButton		= null;
	private LibraryExportPage			wizardPage			= null;
	private Library 					library;
	/**
	 * Mirrors the selection of javadocCheckbox for isJavadocSelected.
	 */
	private boolean 					javadocSelected;
	private Button javadocCheckbox;

	public ExportJarSettingsComposite(Composite parent, int style, LibraryExportPage wizardPage, Library library) {
		super(parent, style);
		this.wizardPage = wizardPage;
		this.library = library;
		buildLayout();
	}

	/**
	 * Build composite layout
	 */
	private void buildLayout() {
		GridData buttonGridData = null;
		GridData libraryPathTextGridData = null;
		GridData gridData1 = null;
		GridLayout gridLayout = null;
		buttonGridData = new GridData();
		buttonGridData.horizontalSpan = 2;
		buttonGridData.verticalAlignment = GridData.CENTER;
		buttonGridData.grabExcessHorizontalSpace = false;
		buttonGridData.horizontalAlignment = GridData.FILL;
		libraryPathTextGridData = new GridData();
		libraryPathTextGridData.horizontalAlignment = GridData.FILL;
		libraryPathTextGridData.grabExcessHorizontalSpace = true;
		libraryPathTextGridData.verticalAlignment = GridData.CENTER;
		gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.END;
		gridData1.verticalAlignment = GridData.CENTER;
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 18;
		gridLayout.makeColumnsEqualWidth = false;
		this.setLayout(gridLayout);
		// Null when no export path is recorded for this library, which triggers the derived
		// default below.
		jarPath = MiremexWorkspace.getWorkspace().getSettings().getExportHistory(library.getId());
		this.setSize(new Point(401, 138));
		titleLabel = new Label(this, SWT.RIGHT);
		titleLabel.setText(UiMessages.ExportJar_LocationLabel);
		titleLabel.setLayoutData(gridData1);
		jarPathText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		jarPathText.setLayoutData(libraryPathTextGridData);
		if ( jarPath == null ) {
			String modelPath = library.getModel().getModelFolder();
			// The separator is appended only when it is missing, so folder and file name are
			// joined by exactly one separator.
			if ( !modelPath.endsWith(File.separator) ) {
				modelPath += File.separator;
			}
			// Every non-alphanumeric character is removed from the name; on a system whose
			// separator is /, model folder /models/demo and library My Lib-2 give
			// /models/demo/MyLib2.jar.
			jarPath = modelPath + library.getName().replaceAll("[^\\p{Alnum}]", "") + ".jar";
		}
		jarPathText.setText(jarPath);
		jarPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit recomputes page completion, and only non-blank text completes the
				// page.
				wizardPage.setPageComplete(isJarPathValid());
			}
		});
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(UiMessages.BrowseButton_Text);
		browseButton.setLayoutData(buttonGridData);
		browseButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				String path = chooseJarPath();
				// A cancelled dialog returns null, and the current path stays as it is.
				if ( path != null ) {
					jarPathText.setText(path);
					jarPath = path;
				}
			}

		});
		// Each option checkbox spans all four columns and is persisted under its own custom
		// property key.
		addOptionCheckbox(LibraryExportWizard.MODE_EXTERNALIZE_LABELS, UiMessages.ExportJar_ExternalizeOption, "externalize");
		addOptionCheckbox(LibraryExportWizard.MODE_JAVADOC, UiMessages.ExportJar_JavadocOption, "javadoc");

		//Javadoc checkbox:
		javadocCheckbox = new Button(this, SWT.CHECK);
		// Unlike the option checkboxes above, this one is not stored in workspace settings, so
		// each new panel starts with it unchecked.
		javadocCheckbox.setText(UiMessages.ExportJar_JavadocCheckbox);
		GridData gridDataTrace = new GridData();
		gridDataTrace.horizontalSpan = 4;
		gridDataTrace.verticalIndent = 8;
		javadocCheckbox.setLayoutData(gridDataTrace);
		javadocCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				javadocSelected = javadocCheckbox.getSelection();
			}
		});
		// Reads the starting state so isJavadocSelected has a value before any click.
		javadocSelected = javadocCheckbox.getSelection();

		Label noteLabel = new Label(this, SWT.NONE);
		noteLabel.setText(String.format(UiMessages.ExportJar_ModelNote, library.getModel().getName()));
		GridData gridDataNote = new GridData();
		gridDataNote.horizontalSpan = 4;
		gridDataNote.horizontalIndent = 15;
		noteLabel.setLayoutData(gridDataNote);
	}

	private void addOptionCheckbox(final int value, String text, final String customProperty) {
		Button checkButton = new Button(this, SWT.CHECK);
		checkButton.setText(text);
		// A missing custom property means unchecked; a stored value is cast to Boolean, so a value
		// of any other type throws ClassCastException.
		boolean selection = MiremexWorkspace.getWorkspace().getSettings().getCustomProperty(customProperty) == null ? false : (Boolean) MiremexWorkspace.getWorkspace().getSettings().getCustomProperty(customProperty);
		checkButton.setSelection(selection);
		GridData gridDataTrace = new GridData();
		gridDataTrace.horizontalSpan = 4;
		gridDataTrace.verticalIndent = 8;
		checkButton.setLayoutData(gridDataTrace);
		// Records the starting state, so getOptionValue returns a Boolean even if the user never
		// clicks.
		this.optionValues.put(Integer.valueOf(value), checkButton.getSelection());
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((Button)e.widget).getSelection();
				optionValues.put(Integer.valueOf(value), selection);
				// Each click writes the new state back to workspace settings, so it becomes the
				// starting state for the next panel.
				MiremexWorkspace.getWorkspace().getSettings().setCustomProperty(customProperty, selection);
			}
		});
	}

	/**
	 * if Jar location is not empty path is valid
	 */
	private boolean isJarPathValid() {
		// A null widget, null text or text that is only whitespace counts as invalid.
		if ( jarPathText == null || jarPathText.getText() == null
				|| jarPathText.getText().trim().length() == 0 )
			return false;
		return true;
	}

	public Text getJarPathText() {
		return jarPathText;
	}

	/**
	 * get current path in jarPathText
	 */
	public String getJarPath() {
		// Returns the live text, manual edits included, rather than the jarPath field.
		return jarPathText != null ? jarPathText.getText() : null;
	}

	private String chooseJarPath() {
		String path = null;
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE );
		// Starts the dialog from the jarPath field, which does not follow manual edits in the text
		// field.
		fileDialog.setFileName(jarPath);
		fileDialog.setFilterNames(new String[] { UiMessages.JarFilter_Name});
		fileDialog.setFilterExtensions(new String[] { "*.jar" } );
		path = fileDialog.open();
		return path;
	}

	public Object getOptionValue(final Integer key) {
		// Returns null for a key that has no checkbox.
		return optionValues.get(key);
	}

	public boolean isJavadocSelected() {
		return javadocSelected;
	}
}
