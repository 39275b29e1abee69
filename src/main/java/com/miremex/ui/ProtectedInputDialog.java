/*
 * Asks for a value in a plain field and its confirmation in a masked field, with a key icon, an
 * optional wrapped message and, when a warning is given, a hint row, a checkbox and a warning
 * line. create fills the value field from initialValue and chooses focus by the editable flag, so
 * setEditable must be called before the dialog is created. okPressed copies both fields into the
 * results before the widgets are disposed, and close disposes the key image.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProtectedInputDialog extends TrayDialog {

	protected String warning;	
	protected String message;
	protected String initialValue;
	/**
	 * Both stay null unless the dialog is closed with OK.
	 */
	protected String firstResult = null, secondResult = null;
	protected boolean checkBoxSelected = false;
	protected Text valueText, confirmText;
	protected Button checkBox;

	/**
	 * Shared by all instances and built when the class loads, so MireMexUIPlugin.getDefault() must
	 * already be available at that point.
	 */
	protected static final ImageManager imageManager = new ImageManager( MireMexUIPlugin.getDefault().getBundle().getSymbolicName() );

	/**
	 * Created per dialog in createDialogArea and disposed in close.
	 */
	protected Image keyImage;

	protected boolean editable =  true;

	public ProtectedInputDialog(Shell parentShell, String warning, String initialValue, String message) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.initialValue = initialValue;
		this.warning = warning;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText( UiMessages.PROTECTED_INPUT_TITLE );
	}

	@Override
	public void create() {
		super.create();
		// A null or whitespace-only initial value leaves the field empty.
		if (initialValue != null && initialValue.trim().length() > 0) {
			valueText.setText(initialValue);
		}
		// When not editable the value is shown read-only and focus moves to the confirmation
		// field.
		if (editable) {
			valueText.selectAll();
			valueText.setFocus();
		} else {
			valueText.setEditable(false);
			confirmText.setFocus();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );

		//icon
		Composite compositeIcon = new Composite(composite, SWT.NONE);
		compositeIcon.setLayout( new GridLayout() );	
		compositeIcon.setLayoutData( new GridData( GridData.FILL_VERTICAL ) );

		Composite compositeField = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Three columns: a label plus a field spanning two, or the hint label plus the warning
		// text spanning two.
		gl.numColumns = 3;
		compositeField.setLayout( gl );	
		compositeField.setLayoutData( new GridData(  GridData.FILL_HORIZONTAL ) );

			// Icon
			Label l = new Label(compositeIcon, SWT.NONE);
			// createImage allocates a new image for each dialog, which is why close disposes it.
			keyImage = imageManager.findImage("Keylock", ImageManager.ImageType.ROOT ).createImage();
			l.setImage(keyImage);
			l.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );

			if( message != null )
			{
				l = new Label( compositeField, SWT.WRAP );
				l.setText( message );

				GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
				gridData.horizontalSpan = 3;
				gridData.widthHint = 300;

				l.setLayoutData( gridData );
			}

			if( warning != null )
			{
				l = new Label(compositeField, SWT.WRAP );
				l.setText(  UiMessages.PROTECTED_HINT_LABEL );								
				l.setLayoutData( new GridData( ) );

				l = new Label(compositeField, SWT.WRAP );
				l.setText(  warning );

				GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
				gridData.horizontalSpan = 2;
				gridData.widthHint = 300;

				l.setLayoutData( gridData );

			}

			createValueField(compositeField);

			createConfirmField(compositeField);

			// Without a warning the checkbox is never created and checkBox stays null.
			if( warning != null )
			{						 									
				GridData gridData;

				checkBox = new Button(compositeField,  SWT.CHECK );
				checkBox.setText( UiMessages.SHOW_VALUE_CHECKBOX );

				gridData = new GridData( GridData.FILL_HORIZONTAL );
				gridData.horizontalSpan = 3;
				checkBox.setLayoutData( gridData );
				checkBox.addSelectionListener( new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						// Each toggle is passed to RepositoryHistoryStore.setAutosavePassword at
						// once, so it takes effect even if the dialog is later cancelled.
						checkBoxSelected = checkBox.getSelection();
						RepositoryHistoryStore.setAutosavePassword(checkBox.getSelection());
					}			 				
				});

				Composite compositeImageWarning = new Composite(compositeField, SWT.NONE);
				layout = new GridLayout();
				layout.numColumns = 2;
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				compositeImageWarning.setLayout(layout);
				gridData = new GridData( GridData.FILL_HORIZONTAL );
				gridData.horizontalSpan = 3;
				compositeImageWarning.setLayoutData( gridData );
				{
					l = new Label( compositeImageWarning, SWT.NONE );
					l.setImage( this.getImage("dialog_messasge_warning_image") );
					l.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING) );

					l = new Label( compositeImageWarning, SWT.WRAP );    
					l.setText(UiMessages.WARNING_TEXT);

					gridData = new GridData( GridData.FILL_HORIZONTAL );
					gridData.widthHint = 300;					
					l.setLayoutData( gridData );
				}
			}
		
		Dialog.applyDialogFont(parent);		
		// Returns the inner fields composite, not the outer one that also holds the icon.
		return compositeField;
	}

	protected void createConfirmField(Composite compositeField) {
		Label l = new Label(compositeField, SWT.NONE);
		l.setText( UiMessages.PROTECTED_CONFIRM_LABEL);

		confirmText = new Text(compositeField, SWT.BORDER | SWT.PASSWORD);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		// 200 dialog units are converted to pixels using the dialog font.
		gridData.widthHint = convertHorizontalDLUsToPixels(200);
		confirmText.setLayoutData( gridData );

	}

	protected void createValueField(Composite compositeField) {
		Label l = new Label(compositeField, SWT.NONE);
		l.setText( UiMessages.PROTECTED_VALUE_LABEL);

		valueText = new Text(compositeField, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.widthHint = convertHorizontalDLUsToPixels(200);
		valueText.setLayoutData( gridData );

	}

	public String getFirstResult() {
		return firstResult;
	}
	
	public String getSecondResult() {
		return secondResult;
	}
	
	public boolean isCheckBoxSelected() {
		return checkBoxSelected;
	}

	@Override
	protected void okPressed() {
		// firstResult takes the confirmation field and secondResult the value field, both read
		// before super.okPressed disposes them.
		firstResult = confirmText.getText();
		secondResult = valueText.getText();
		super.okPressed();
	}
	
	public void setEditable(boolean v){
		editable = v;
	}
	
	@Override
	public boolean close() {
		// The null check covers a close that happens before createDialogArea ran.
		if (keyImage != null) {
			keyImage.dispose();
		}
		
		return super.close();
	}
}
