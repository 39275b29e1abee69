/*
 * Shows an icon and a message with three buttons in a JFace dialog. Pressing any button records
 * its id, writes the check box state into the preferences and closes the dialog. Callers open the
 * dialog, then read getResult. The message and labels must be set before open, because they are
 * read only when the areas are built.
 */
package com.miremex.ui;

import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.jface.dialogs.Dialog;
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

/**
 * Dialog with a customizable message, an information icon and three buttons.
 * A check box below the buttons is stored in the preferences to control
 * whether the dialog is shown again.
 * 
 * There are identification constants in this class for every button.
 * 
 * Static main allows to run dialog as standalone application.
 */
public class SurveyInvitationDialog extends Dialog {

	public static final int ID_OK = 1;
	public static final int ID_LATER = 2;
	public static final int ID_CANCEL = 3;

	private String message = "?";
	private String okLabel = "Ok";
	private String laterLabel = "Later";
	private String cancelLabel = "Cancel";
	/**
	 * Stays 0 if the dialog is closed without a button, since no ID constant is 0.
	 */
	private int result;
	private Button dontShowButton;

	public SurveyInvitationDialog(Shell parent) {
		super(parent);
	}

	public SurveyInvitationDialog(Shell parent, String message, String okLabel, String laterLabel, String cancelLabel) {
		this(parent);

		this.message = message;
		this.okLabel = okLabel;
		this.laterLabel = laterLabel;
		this.cancelLabel = cancelLabel;
	}

	public int getResult() {
		return result;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button lands here with its own id; dontShowButton is not null by then, because it
		// is created along with the buttons.
		result = buttonId;
		MireMexPreferencesPlugin.getDefault().getPluginPreferences().setValue(PreferenceKeys.DONT_SHOW_SURVEY_KEY,
				!dontShowButton.getSelection());
		close();
	}

	@Override
	protected void okPressed() {
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("ModelStudio"); //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Filler label that grabs the spare width and pushes the buttons to the right.
		new Label(parent, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

		// The filler takes one column, and JFace's createButton adds a column per button, so the
		// grid ends with four columns. The check box, created last without its own column,
		// therefore wraps onto a second row at the left. Unequal column widths let the filler be
		// wider than the buttons.
		final Button ok = createButton(parent, ID_OK, okLabel, true);
		ok.setFocus();

		createButton(parent, ID_LATER, laterLabel, true);
		createButton(parent, ID_CANCEL, cancelLabel, true);
		createDontShowCheckbox(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		((GridLayout) comp.getLayout()).numColumns = 3;

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		final Label imageLabel = new Label(comp, SWT.None);
		final Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		// The icon cell is twice the icon's width, which leaves room around the centred image, and
		// spans three rows.
		gridData.widthHint = image.getBounds().width * 2;
		gridData.verticalSpan = 3;
		imageLabel.setLayoutData(gridData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);

		GridData grid = new GridData();
		// Spans the two columns beside the icon, so the message fills the rest of the first row.
		grid.horizontalSpan = 2;
		Label messageLabel = new Label(comp, SWT.None);
		messageLabel.setText(message);
		messageLabel.setLayoutData(grid);

		return comp;
	}

	public static void main(String[] args) {
		// Standalone run on a new display and shell; open blocks until the dialog closes.
		Display d = new Display();
		Shell shell = new Shell(d);

		new SurveyInvitationDialog(shell, "Would you like to fill a survey?",
				"Ok", "Later", "Cancel").open();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOkLabel() {
		return okLabel;
	}

	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}

	public String getLaterLabel() {
		return laterLabel;
	}

	public void setLaterLabel(String laterLabel) {
		this.laterLabel = laterLabel;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	private Button createDontShowCheckbox(Composite parent) {
		dontShowButton = new Button(parent, SWT.CHECK);
		dontShowButton.setText(UiMessages.DONT_SHOW_AGAIN);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.BEGINNING;
		data.horizontalIndent = 7;
		dontShowButton.setLayoutData(data);

		return dontShowButton;
	}

}
