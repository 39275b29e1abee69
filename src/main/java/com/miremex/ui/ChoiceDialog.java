/*
 * Shows a modal dialog with a wrapped message above a column of four radio buttons and one OK
 * button, and records the chosen radio as an int code that callers read with getResult once open
 * returns. The constructor flag picks the message, the second radio's label, and whether that
 * radio yields RESULT_SECONDARY or RESULT_QUATERNARY. The button bar holds these custom controls
 * in place of the usual OK and Cancel buttons, so the result field, not the return code, carries
 * the choice.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ChoiceDialog extends Dialog {

	/**
	 * Values come from the radio buttons. The secondary button gives SECONDARY or QUATERNARY
	 * depending on useMine.
	 */
	public static final int RESULT_PRIMARY = 1;
	public static final int RESULT_SECONDARY = 2;
	public static final int RESULT_TERTIARY = 3;
	public static final int RESULT_QUATERNARY = 4;
	public static final int RESULT_QUINARY = 5;

	/**
	 * Stays 0, which matches no RESULT_ constant, until createButtonsForButtonBar runs during open
	 * and presets it to RESULT_PRIMARY.
	 */
	private int result;
	private String messageText;
	private String secondaryButtonText;
	/**
	 * Kept after construction because the second radio's listener reads it at click time.
	 */
	private boolean useMine;

	public ChoiceDialog(Shell parentShell, boolean useMine) {
		super(parentShell);
		this.useMine = useMine; 
		messageText = useMine ? UiMessages.choiceMessageMine : UiMessages.choiceMessageOther;
		secondaryButtonText = useMine ? UiMessages.secondaryChoiceMine : UiMessages.secondaryChoiceOther;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar is changed to one column so the radio buttons stack above the OK button.
		GridLayout gl =(GridLayout)parent.getLayout();
		// Both casts rely on the button bar's GridLayout and GridData that JFace Dialog sets up
		// before calling this method.
		GridData gd =(GridData)parent.getLayoutData();
		
        gl.numColumns = 1;
        gd.horizontalAlignment = SWT.FILL;

        final Button primaryButton = new Button(parent, SWT.RADIO);
		primaryButton.setText(UiMessages.primaryChoiceText);
		primaryButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				result = RESULT_PRIMARY;
			}
		});
		primaryButton.setSelection(true);
		// Matches the preselected radio button, since selecting it in code does not fire the
		// listener.
		result = RESULT_PRIMARY;

		final Button secondaryButton = new Button(parent, SWT.RADIO);
		secondaryButton.setText(secondaryButtonText);
		secondaryButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// Worked at click time: with useMine false this stores 4, which is the only way
				// RESULT_QUATERNARY is produced, since no radio maps to it directly.
				result = useMine ? RESULT_SECONDARY : RESULT_QUATERNARY;
			}
		});

		final Button tertiaryButton = new Button(parent, SWT.RADIO);
		tertiaryButton.setText(UiMessages.tertiaryChoiceText);
		tertiaryButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				result = RESULT_TERTIARY;
			}
		});

		// There is no quaternary radio, so this fourth radio gives 5.
		final Button quinaryButton = new Button(parent, SWT.RADIO);
		quinaryButton.setText(UiMessages.quinaryChoiceText);
		quinaryButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				result = RESULT_QUINARY;
			}
		});

		// Applies only to the OK button, centering it at a width of 100 below the full-width
		// radios.
		GridData gdd = new GridData();
		gdd.grabExcessHorizontalSpace = true;
        gdd.horizontalAlignment = GridData.CENTER;
        gdd.widthHint = 100;
        
	    // Built directly instead of through createButton, so it is not set as the shell's default
	    // button and does not go through buttonPressed or okPressed.
	    final Button okButton = new Button(parent, SWT.PUSH);
	    okButton.setText(IDialogConstants.OK_LABEL);
	    okButton.setLayoutData(gdd);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// close() is called without setting a return code; the choice is read with
				// getResult().
				close();
			}
		});
	}
	
	@Override 
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(UiMessages.choiceDialogTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		return createDialogContent(parent);
	}
	
	private Control createDialogContent(Composite parent) {
		// Create composite
		final Composite composite = new Composite(parent, SWT.NONE);

		// Set up layout
		composite.setLayout(new GridLayout(1, true));		
		
		// Uses default GridData apart from an explicit zero vertical indent.
		GridData ggd = new GridData();
		ggd.verticalIndent = 0;
		composite.setLayoutData(ggd);
		
		Composite radioComp = new Composite(composite, SWT.NONE);
		radioComp.setLayout(new GridLayout(1, true));
		radioComp.setLayoutData(new GridData());

		// Label
		GridData data = new GridData();
		
		// The width hint gives the SWT.WRAP label a fixed width of 300, so long messages break
		// into lines instead of widening the dialog.
		data.widthHint = 300;
		Label messageLabel = new Label(radioComp, SWT.WRAP);
		messageLabel.setText(messageText);
		messageLabel.setAlignment(SWT.LEFT);
		messageLabel.setLayoutData(data);
		
	    return composite;
	}
	
	/**
	 * Returns the last radio chosen, whether the dialog closed through OK or through the window's
	 * close control.
	 */
	public int getResult() {
		return result;
	}
	
	/**
	 * Opens the dialog alone for a manual check; open() blocks until it closes, then the hidden
	 * parent shell is disposed so the program ends.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		
		// Passing true shows the mine variant of the message and second radio.
		ChoiceDialog dialog = new ChoiceDialog(shell, true);
		dialog.open();
		shell.dispose();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
			
		display.dispose();
	}	
}
