/*
 * Single-column composite holding one wrapping label that shows a progress value placed into a
 * message template.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProgressComposite extends Composite {
	private Label progressLabel;

	public ProgressComposite(Composite parent) {
		super(parent, SWT.NONE);
		buildLayout();
	}

	private void buildLayout() {
		GridLayout gridLayout = new GridLayout(1, false);
		this.setLayout(gridLayout);
		GridData labelGridData = new GridData(GridData.FILL_HORIZONTAL);
		progressLabel = new Label(this, SWT.WRAP);
		progressLabel.setLayoutData(labelGridData);
	}

	/**
	 * The int is the only format argument, so the template sets the wording; for 40 the label
	 * shows the template with 40 put in. The label fills the width and wraps long text.
	 */
	public void setProgress(int progress) {
		String message = String.format(UiMessages.Progress_Message, progress);
		progressLabel.setText(message);
	}

}
