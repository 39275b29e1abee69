/*
 * Shows an informational dialog with a system information icon, a formatted message and a checkbox
 * whose state is read from and written back to the preferences plugin under
 * PreferenceKeys.DONT_SHOW_AGAIN. createDialogArea lays these out in a two-column grid and
 * preselects the checkbox from the stored value. The button bar holds only OK, and okPressed
 * stores and saves the checkbox state before the dialog closes, so closing the window any other
 * way leaves the stored preference unchanged.
 */
package com.miremex.ui;

import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DontShowAgainDialog extends Dialog {

	private Button checkBox;
	private String message;
	
	public DontShowAgainDialog(final String message) {
		// Display.getCurrent() is null off the UI thread, so the dialog must be constructed on the
		// UI thread.
		super(Display.getCurrent().getActiveShell());
		this.message = message;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);

		// An empty label that grabs the spare horizontal space, pushing the OK button to the right
		// edge.
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The filler label takes a grid cell, so a column is added here; createButton adds its own
		// column for the OK button.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns++;
		gl.makeColumnsEqualWidth = false;

		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.setFocus();
    }
	
	@Override
	protected void okPressed() {
		MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		// The checkbox is read before super.okPressed closes the dialog and disposes its widgets.
		plugin.getPluginPreferences().setValue(PreferenceKeys.DONT_SHOW_AGAIN, checkBox.getSelection());
		plugin.savePluginPreferences();
		super.okPressed();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("MireMex");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final int col0 = 2;
		
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout grid = (GridLayout)composite.getLayout();
		grid.numColumns = col0;
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label labelImage = new Label(composite, SWT.NONE);
		Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		// Twice the icon width leaves space on both sides of the centred image.
		data.widthHint = image.getBounds().width*2;
		// Spanning two rows keeps the icon beside both the message and the checkbox.
		data.verticalSpan = 2;
		labelImage.setLayoutData(data);
		labelImage.setAlignment(SWT.CENTER);
		labelImage.setImage(image);
		
		data = new GridData();
		Label label = new Label(composite, SWT.NONE);
		// The caller's message is inserted into the format string held in UiMessages.
		label.setText(String.format(UiMessages.DONT_SHOW_AGAIN_MESSAGE, message));
		label.setLayoutData(data);

		data = new GridData();
		checkBox = new Button(composite, SWT.CHECK);
		checkBox.setText(UiMessages.DONT_SHOW_AGAIN_CHECKBOX);
		checkBox.setLayoutData(data);
		checkBox.setSelection(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getBoolean(PreferenceKeys.DONT_SHOW_AGAIN));

		return composite;
	}
	
}
