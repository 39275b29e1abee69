/*
 * Wizard dialog that lets callers relabel and enable buttons by id, and hides its shell shortly
 * after it is minimized when the wizard is a HidableWizard. create installs a shell listener whose
 * only active handler schedules a UI job after iconification; the job hides the shell and calls
 * refreshIcon. Labels from setPreviousLabel and setNextLabel are read once, when the button bar is
 * built, so they must be set before that.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class ExportWizardDialog extends WizardDialog {

	private String previousLabel;
	private String nextLabel;
	private IWizard wizard;

	public ExportWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		this.wizard = newWizard;
    }

	@Override
	public void create() {
		super.create();
		Shell shell = getShell();
		
		shell.addShellListener(new ShellListener() {
			
			@Override
			public void shellIconified(ShellEvent e) {
				if(wizard instanceof HidableWizard) {
					// $NON-NLS-1$
					UIJob hideWizard = new UIJob("Hide wizard") {
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							shell.setVisible(false);
							((HidableWizard)wizard).refreshIcon();
							return Status.OK_STATUS;
						}
					};
					// The job runs on the UI thread 200 ms after the minimize event, not inside
					// the listener itself.
					hideWizard.schedule(200);
				}
			}
			
			@Override
			public void shellDeiconified(ShellEvent e) {}
			
			@Override
			public void shellDeactivated(ShellEvent e) {}
			
			@Override
			public void shellClosed(ShellEvent e) {}
			
			@Override
			public void shellActivated(ShellEvent e) {}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Create default buttons
		super.createButtonsForButtonBar(parent);
		
		// Custom labels apply only when the wizard shows Back and Next buttons; otherwise the
		// defaults stay.
		if(getWizard().needsPreviousAndNextButtons()) {
			// Override button texts as requested
			if(previousLabel != null) {
				getButton(IDialogConstants.BACK_ID).setText(previousLabel);
			}
			if(nextLabel != null) {
				// The stored next label is written onto the Finish button, not the Next button.
				getButton(IDialogConstants.FINISH_ID).setText(nextLabel);
			}
		}
    }

	public String getPreviousLabel() {
		return previousLabel;
	}

	public void setPreviousLabel(String previousLabel) {
		this.previousLabel = previousLabel;
	}

	public void setNextLabel(String nextLabel) {
		this.nextLabel = nextLabel;
	}

	public void setNextButtonText() {
		// There is no null check here, unlike setButtonText, so the buttons must already exist
		// when this is called.
		this.getButton(IDialogConstants.NEXT_ID).setText(IDialogConstants.NEXT_LABEL);
	}

	public void setFinishButtonText() {
		this.getButton(IDialogConstants.FINISH_ID).setText(IDialogConstants.FINISH_LABEL);
	}

	public void setNextEnabled(boolean enabled) {
		getButton(IDialogConstants.NEXT_ID).setEnabled(enabled);
	}

	public void setFixedShellStyle() {
		int shellStyle = getShellStyle();
		// Keeps only those of the five listed bits already present and then adds MIN. For example,
		// APPLICATION_MODAL | TITLE | CLOSE becomes TITLE | CLOSE | MIN, so modality and any other
		// flags are dropped; it affects shells created afterwards.
		shellStyle = shellStyle & (SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX);
		setShellStyle(shellStyle | SWT.MIN);
	}

	public void setButtonEnabled(int id, boolean enabled) {
		// Ids with no button in the bar return null and are silently ignored.
		Button button = getButton(id);
		if(button != null) {
			button.setEnabled(enabled);
		}
	}

	public void setButtonText(int id, String text) {
		Button button = getButton(id);
		if(button != null) {
			button.setText(text);
		}
	}
}
