/*
 * Lets the user switch on an optional image path for an active object class and set it by typing
 * or through a file dialog. The checkbox gates both input and output: its listener enables or
 * disables the text field and Browse button, and getPath returns null while it is unchecked. The
 * browse listener reads the model folder from the class given to setActiveObjectClass, so that
 * setter must be called before Browse is pressed.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.util.RelativePath;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class ActiveObjectImageChooser extends Composite {

	private ActiveObjectClass activeObjectClass;

	/**
	 * Filter names and extension patterns are paired by index, so both arrays must keep the same
	 * length and order.
	 */
	private static final String[] FILTER_NAMES = { UiMessages.modelFileFilterName, UiMessages.allFilesFilterName };
	private static final String[] FILTER_EXTENSIONS = { "*.als", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$

	private Button enableButton;
	private Text pathText;
	private Button browseButton;

	private SelectionListener browseListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterNames(FILTER_NAMES);
			dialog.setFilterExtensions(FILTER_EXTENSIONS);
			final String modelFolder = activeObjectClass.getModel().getModelFolder();
			String path = dialog.open();
			final String filterPath = dialog.getFilterPath();
			// The path is made relative to the model folder only when the dialog's final folder
			// contains the model folder's path as a substring; otherwise the absolute path is
			// kept. A cancelled dialog returns null and leaves the text unchanged.
			if (path != null && filterPath.contains(modelFolder)) {
				path = RelativePath.getRelativePath(new File(modelFolder), new File(path));
			}
			if (path != null) {
				pathText.setText(path);
			}
		}
	};

	public ActiveObjectImageChooser(Composite parent, int style, EditorContext context) {
		super(parent, style);
		buildControls();
	}

	private void buildControls() {
		this.setLayout(new GridLayout(3, false));

		this.enableButton = new Button(ActiveObjectImageChooser.this, SWT.CHECK);
		this.enableButton.setText(UiMessages.enablePathOptionText);
		this.enableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ActiveObjectImageChooser.this.setPathEnabled(enableButton.getSelection());
			}
		});

		GridData pathTextLD = new GridData();
		pathTextLD.widthHint = 200;

		this.pathText = new Text(this, SWT.BORDER | SWT.SINGLE);
		this.pathText.setLayoutData(pathTextLD);

		this.browseButton = new Button(this, SWT.NONE);
		this.browseButton.setText(UiMessages.browseButtonText);
		this.browseButton.addSelectionListener(browseListener);


		// SWT check buttons start unselected, so the text field and Browse button begin disabled
		// until the box is ticked.
		setPathEnabled(this.enableButton.getSelection());
	}

	public void setActiveObjectClass(ActiveObjectClass aoc) {
		if (this.activeObjectClass == null || !this.activeObjectClass.equals(aoc)) {
			this.activeObjectClass = aoc;
		}
	}

	private void setPathEnabled(boolean enabled) {
		this.pathText.setEnabled(enabled);
		this.browseButton.setEnabled(enabled);
	}
	
	public Text getPathText() {
		return pathText;
	}
	
	public String getPath() {
		// A ticked box returns the text even when it is empty.
		return enableButton.getSelection() ? pathText.getText() : null;
	}

}
