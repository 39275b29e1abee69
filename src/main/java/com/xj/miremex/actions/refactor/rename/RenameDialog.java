/*
 * Collects and validates a new name for one model element. createDialogArea builds a name field
 * filled with the current name, which is the parent's name for a Shadow, plus a preview checkbox.
 * Every edit calls validateDialogState, which hands a status to StatusDialog so the OK button
 * follows it. For SIMPLE_RENAME elements the checkbox is unchecked and disabled, and a warning or
 * info line explains why. Otherwise the checkbox mirrors the preview preference. okPressed stores
 * the checkbox back into that preference only when it is enabled. It then captures the text that
 * getNewName returns.
 */
package com.xj.miremex.actions.refactor.rename;

import com.xj.miremex.objectmodel.commands.RenameCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;
import com.xj.miremex.objectmodel.support.refactoring.RenameAbility;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.DialogLabels;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameDialog extends StatusDialog {

	/**
	 * Status shown while the name is unchanged; disables the OK button.
	 */
	private static final Status unchangedStatus= new Status(IStatus.ERROR, "com.xj.miremex.ui", IStatus.OK, "", null);	//$NON-NLS-1$ //$NON-NLS-2$
	
	private final AbstractModelElement element;
	
	private Text nameText;
	private Button previewButton;
	/**
	 * Stays null until OK is pressed, so callers read it only after open returns Window.OK.
	 */
	private String newName = null;
	
	public RenameDialog(Shell shell, AbstractModelElement element) {
		super(shell);		
		this.element = element;
		setShellStyle(getShellStyle() | SWT.RESIZE);						
		// The title is the same label RenameAction uses for the executed command.
		setTitle(RenameCommand.formatCommandName(element));
		setHelpAvailable(false);
	}
	
	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite contents= (Composite)super.createDialogArea(parent);
		GridLayout layout = (GridLayout)contents.getLayout();
		// Two columns hold the label and the text field on the first row. The checkbox and the
		// info label span both columns.
		layout.numColumns = 2;
		contents.setLayout(layout);
		
		Label l= new Label(contents, SWT.NONE);
		l.setText(DialogLabels.newNameLabelText);
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));		

		nameText= new Text(contents, SWT.BORDER);
		String name = element.getName();
		// Shows the parent's name because performRename renames a Shadow's parent.
		if (element instanceof Shadow) {
			name = ((Shadow)element).getParent().getName();
		}
		this.nameText.setText(name);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateDialogState();				
			}
		});
		GridData gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		// The field is fixed at a preferred width of about 50 characters and grows with the
		// window.
		gd.widthHint= convertWidthInCharsToPixels(50);
		nameText.setLayoutData(gd);
		// The whole name is selected, so typing replaces it at once.
		nameText.setSelection(0, nameText.getText().length());		
		applyDialogFont(contents);

		previewButton = new Button(contents, SWT.CHECK);
		gd= new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		previewButton.setLayoutData(gd);
		previewButton.setText(DialogLabels.previewCheckboxText);
		
		// For simple renames, preview is forced off and the checkbox disabled. Because it is
		// disabled, okPressed does not overwrite the stored preference with this forced false.
		if (RenameAbility.get(element).equals(RenameAbility.SIMPLE_RENAME)) {
			previewButton.setSelection(false);
			previewButton.setEnabled(false);
			
			CLabel label = new CLabel(contents, SWT.LEFT | SWT.HORIZONTAL);
			gd= new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);
			// A rename warning takes precedence over the simple-rename reason, and the icon
			// changes to match.
			String warning = RenameAbility.getElementRenameWarning(element);
			if (warning != null) {
				label.setImage(JFaceResources.getImage(DLG_IMG_MESSAGE_WARNING));
				label.setText(warning);
			} else {
				label.setImage(JFaceResources.getImage(DLG_IMG_MESSAGE_INFO));
				label.setText(RenameAbility.getSimpleRenameReason(element));
			}
			label.setToolTipText(DialogLabels.tooltipText);
		} else {
			IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
			// Starts from the same preference key that performRename reads to decide whether to
			// show the compare dialog.
			previewButton.setSelection(preferenceStore.getBoolean("RefactorRenamePreviewChanges"));
		}
		
		// Initial validation sees the unchanged name, so OK starts disabled until the user types a
		// different name.
		validateDialogState();
		
		return contents;
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button is only relabelled. If it does not exist, a message is printed and the
		// default buttons are left as they are.
		Button okButton= getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setText(DialogLabels.okButtonText);
			setButtonLayoutData(okButton);
		} else System.err.println("RenameDialog.createButtonsForButtonBar(): okButton == null");
	}
	
	/**
	 * Compares the text with the Shadow's parent name or the element's own name. An unchanged name
	 * yields unchangedStatus and disables OK. Any other name gets the result of
	 * ElementNameValidation for the target's class and parent.
	 */
	protected final void validateDialogState() {
		String newName = nameText.getText();
		// A Shadow is checked as its parent, whose name the text field holds.
		AbstractModelElement target = element;
		if (element instanceof Shadow) {
			target = ((Shadow)element).getParent();
		}
		if (target.getName().equals(newName)) {
			updateStatus(unchangedStatus);
		} else {
			// The parent is cast to IContainer, so the checked element's parent must be a container.
			updateStatus(ElementNameValidation.elementNameValidation(target.getClass(), newName, target, (IContainer) target.getParent()));
		}
	}
	
	protected void okPressed() {
		// Saved only when enabled, so the forced-off state of a simple rename never changes the
		// user's preview preference.
		if (previewButton.getEnabled()) {
			IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
			preferenceStore.setValue("RefactorRenamePreviewChanges", previewButton.getSelection());
		}
		// The text is read before super.okPressed, which closes the dialog and disposes the
		// widgets.
		newName = nameText.getText();		
		super.okPressed();
	}	

	public String getNewName() {
		return newName;
	}
}
