/*
 * Single-column composite that stacks a title label, an empty spacer label and a wrapping message
 * label to show the outcome of an operation.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusComposite extends Composite {
	private Label titleLabel;
	private Label messageLabel;

	public StatusComposite(Composite parent) {
		super(parent, SWT.NONE);
		buildLayout();
	}

	private void buildLayout() {
		GridLayout gridLayout = new GridLayout(1, false);
		this.setLayout(gridLayout);
		GridData titleGridData = new GridData(GridData.FILL_HORIZONTAL);
		titleLabel = new Label(this, SWT.WRAP);
		titleLabel.setText(UiMessages.Status_Title);
		titleLabel.setLayoutData(titleGridData);
		// Empty label that only fills a grid row, leaving a gap between title and message.
		new Label(this, SWT.NONE);
		GridData messageGrigData = new GridData(GridData.FILL_HORIZONTAL);
		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setLayoutData(messageGrigData);
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
		// Both flags true mark the content as changed and lay out all descendants again, so new
		// wrapped text gets its height.
		this.layout(true, true);
	}

	public void setStatus(boolean success) {
		// A false status puts the default title text back.
		titleLabel.setText(success ? UiMessages.Status_SuccessTitle : UiMessages.Status_Title);
		this.layout(true, true);
	}

}
