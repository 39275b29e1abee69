/*
 * Modal dialog that shows an error icon beside a message and offers a confirm button and a cancel
 * button. Confirm does not close the dialog directly. It opens PluginPreferencesDialog and closes
 * this dialog with OK only when that nested dialog also returns OK; otherwise this dialog stays
 * open.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation dialog.<br>
 * 
 */
public class ConfirmDialog extends Dialog
{
	/**
	 * Custom button id, used both when the confirm button is created and when its press is
	 * dispatched.
	 */
	private static final int CONFIRM = 10;

	public ConfirmDialog(Shell parentShell)
	{
		super(parentShell);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 * 
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
		case IDialogConstants.CANCEL_ID:
			cancelPressed();
			break;

		case CONFIRM:
			showConfirmation();
			break;

		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	/**
	 * Show confirmation window.
	 * 
	 */
	protected void showConfirmation()
	{
		int value = new PluginPreferencesDialog(getShell()).open();
		if (value == Window.OK)
		{
			okPressed();
		}
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 * 
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("MireMex");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		GridLayout layout = (GridLayout) parent.getLayout();
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);
		Label spacer = new Label(parent, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);
		// The spacer label takes a grid cell, so a column is added for it by hand; createButton
		// adds the columns for the buttons itself. Unequal column widths let the grabbing spacer
		// absorb the extra space and push the buttons to the right.
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		createButton(parent, CONFIRM, UiMessages.confirmButtonLabel, true);
		// Focus starts on Cancel rather than on Confirm.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true).setFocus();
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;

		GridData labelLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label imageLabel = new Label(composite, SWT.NULL);
		Image image = Display.getCurrent().getSystemImage(SWT.ICON_ERROR);
		// Twice the icon width leaves room around the centered icon; for a 32-pixel icon the
		// column hint is 64.
		labelLayoutData.widthHint = image.getBounds().width * 2;
		imageLabel.setLayoutData(labelLayoutData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);

		GridData messageLayoutData = new GridData();
		Label messageLabel = new Label(composite, SWT.NULL);
		messageLabel.setText(String.format(UiMessages.confirmDialogMessage));
		messageLabel.setLayoutData(messageLayoutData);

		return composite;
	}

	/**
	 * Opens the dialog on a new display and shell so it can be looked at on its own.
	 */
	public static void main(String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		new ConfirmDialog(shell).open();
	}
}
