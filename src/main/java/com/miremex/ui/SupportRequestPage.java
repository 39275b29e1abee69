/*
 * Wizard page where the user writes a problem description, gives a contact email, may attach one
 * file and ticks an agreement. Each input's listener recomputes its own flag and calls
 * updateButtons, which enables Next when the form is valid and agreed, or Finish when it is only
 * valid. createControl builds the grid and fills the email from preferences. Unless the initial
 * description mentions a blacklist, it then runs checkLicense. checkLicense loads license content
 * according to the mode in PreferenceHolder; when the support end date has passed, it locks the
 * description and marks support inactive, which callers read through isSupportActive.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SupportRequestPage extends WizardPage
{
	/**
	 * Maximum description length in characters, enforced by setTextLimit and again in the modify
	 * listener.
	 */
	private final static int TEXT_LIMIT = 4800;
	/**
	 * Attachment size limit in bytes; a file must be strictly smaller.
	 */
	private final static long MAX_ATTACHMENT_SIZE = 2000000;
    
    private StyledText descriptionText;
	private Text emailText;
	private Text filePathText;
	
	/**
	 * Cleared by checkLicense when the support end date lies in the past.
	 */
	private boolean supportActive = true;
	
    /**
     * Recomputed by the email listener; starts false so an empty form cannot advance.
     */
    private boolean emailValid = false;
    private boolean descriptionFilled = false;
    
	/**
	 * Set by the one-argument constructor; it is shown in the description once the page is built,
	 * and if it contains the word blacklist the license check is skipped.
	 */
	private String initialDescription;
	
    private Button attachButton;
    private Button attachCheckbox;
	private Button detailsButton;
	private Button agreeButton;
	
	private Label infoLabel;

    private static final String BROWSE_BUTTON_TEXT = UiMessages.BrowseButton;
    private static final String REMOVE_BUTTON_TEXT = UiMessages.RemoveButton;

    
    protected SupportRequestPage()
	{
		// The page name is built by PackedString; the title and description come from the message
		// bundle.
		super(new PackedString(new long[] { -6905931812922326794L, -3883911481498942897L, 8917067212806455076L, 5447521566517806888L }).toString());
		this.setTitle(UiMessages.SupportPageTitle);
        this.setDescription(UiMessages.SupportPageDescription);
	}
    
    protected SupportRequestPage(final String initialDescription) {
        this();
        this.initialDescription = initialDescription;
    }

	@Override
	public void createControl(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		// Eight-column grid; each row below sums to eight: email label 1 plus field 7, checkbox 2
		// plus path 5 plus button 1, info label 3 plus details button 5.
		composite.setLayout(new GridLayout(8, false));
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.xj.miremex.core.MireMexSupport");	//$NON-NLS-1$

		final GridData labelGridData = new GridData();
		labelGridData.horizontalSpan = 8;

        final Label descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText(UiMessages.SupportProblemLabel);
		descriptionLabel.setLayoutData(labelGridData);
        
        descriptionText = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		
		final GridData descriptionGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		descriptionText.setTextLimit(TEXT_LIMIT);
		
		descriptionText.addModifyListener(new ModifyListener() {
			@Override
            public void modifyText(ModifyEvent e) {
				// Trims any text beyond the limit, marks the description filled when at least one
				// character remains, and refreshes the buttons.
				if (descriptionText.getText().length() > TEXT_LIMIT) descriptionText.setText(descriptionText.getText().substring(0, TEXT_LIMIT));
				descriptionFilled = (descriptionText.getText().length() != 0);
				updateButtons();
			}
		});
        
		descriptionGridData.heightHint = 300;
		descriptionGridData.widthHint = 350;
		descriptionGridData.horizontalSpan = 8;
		descriptionGridData.verticalSpan = 20;
        
        descriptionText.setLayoutData(descriptionGridData);
		
		GridData emailLabelData = new GridData();
		emailLabelData.horizontalAlignment = SWT.FILL;
		emailLabelData.horizontalSpan = 1;
		emailLabelData.verticalSpan = 1;
        
        final Label emailLabel = new Label(composite, SWT.NONE);
		emailLabel.setText(UiMessages.SupportEmailLabel);
		emailLabel.setLayoutData(emailLabelData);
        
		GridData emailTextData = new GridData();
		emailTextData.horizontalAlignment = SWT.FILL;
		emailTextData.horizontalSpan = 7;
		emailTextData.verticalSpan = 1;
		emailTextData.grabExcessHorizontalSpace = true;
		
		emailText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		emailText.setLayoutData(emailTextData);
		emailText.addModifyListener(new ModifyListener() {
			@Override
            public void modifyText(ModifyEvent e) {
				emailValid = isEmailValid();
				updateButtons();
			}
			
			private boolean isEmailValid() {
				final String text = emailText.getText();
				
				return text.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}") //$NON-NLS-1$
									&& !"support@vendor.example".equals(text); //$NON-NLS-1$
			}
		});

				
		final GridData agreeButtonData = new GridData();
		agreeButtonData.horizontalSpan = 8;
		agreeButtonData.grabExcessHorizontalSpace = true;
		agreeButtonData.verticalSpan = 1;
		agreeButtonData.horizontalAlignment = SWT.FILL;
		
		// Ticking or unticking the agreement only refreshes the buttons, where it decides between
		// Next and Finish.
		agreeButton = new Button(composite, SWT.CHECK);
		agreeButton.addSelectionListener(new SelectionListener() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
			
			@Override
            public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		agreeButton.setText(UiMessages.SupportAgreeCheckbox);
		agreeButton.setLayoutData(agreeButtonData);
		
		GridData attachCheckboxData = new GridData();
		attachCheckboxData.horizontalSpan = 2;
        attachCheckboxData.verticalSpan = 1;
        attachCheckboxData.horizontalAlignment = SWT.FILL;
		
		attachCheckbox = new Button(composite, SWT.CHECK);
		attachCheckbox.setText(UiMessages.SupportAttachFileCheckbox);
		attachCheckbox.setLayoutData(attachCheckboxData);
		attachCheckbox.addSelectionListener(new SelectionListener() {
			@Override public void widgetSelected(SelectionEvent e) {
				// Enabling attachment with no file chosen shows an error until a file is picked;
				// disabling clears the error and disables the Browse button.
				if (attachCheckbox.getSelection()) {
					attachButton.setEnabled(true);
					if (filePathText.getText().length() == 0) setErrorMessage(UiMessages.SupportNoFileError);
				} else {
					setErrorMessage(null);
					attachButton.setEnabled(false);
				}
				updateButtons();
			}
			@Override public void widgetDefaultSelected(SelectionEvent e) {}
		});
        
        final GridData attachFilePathData = new GridData();
        attachFilePathData.horizontalSpan = 5;
        attachFilePathData.verticalSpan = 1;
        attachFilePathData.grabExcessHorizontalSpace = true;
        attachFilePathData.horizontalAlignment = SWT.FILL;
        
        // Read-only, so the path can only be set through the file dialog; the background is forced
        // to white.
        filePathText = new Text(composite, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE);
        filePathText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        filePathText.setLayoutData(attachFilePathData);
        
        final GridData attachData = new GridData();
        attachData.horizontalSpan = 1;
        attachData.verticalSpan = 1;
        attachData.horizontalAlignment = SWT.FILL;
        
        attachButton = new Button(composite, SWT.NONE);
		attachButton.setText(BROWSE_BUTTON_TEXT);
		attachButton.setLayoutData(attachData);
		attachButton.setEnabled(false);
		// Acts as a toggle: when a path is present it clears it and goes back to Browse, otherwise
		// it opens the file dialog.
		attachButton.addSelectionListener(new SelectionAdapter() {
			@Override 
			public void widgetSelected(final SelectionEvent e)
			{
				if (filePathText.getText() != null && filePathText.getText().length() != 0) {
					filePathText.setText(""); //$NON-NLS-1$
					attachButton.setText(BROWSE_BUTTON_TEXT);
					updateButtons();
				} else {
					final String fileName = chooseFile();
					if (fileName != null) {
						final File file = new File(fileName);
						// A chosen file is kept only if it is a readable regular file under the
						// size limit; e.g. 2,000,000 bytes is refused as too large, while
						// 1,999,999 bytes is accepted and the button becomes Remove.
						if (file.isFile() && file.canRead()) {
							if (file.length() < MAX_ATTACHMENT_SIZE) {
								filePathText.setText(fileName);
								filePathText.setSelection(fileName.length(), 0);
								attachButton.setText(REMOVE_BUTTON_TEXT);
								setErrorMessage(null);
								updateButtons();
							} else {
								MessageDialog.openError(getShell(), UiMessages.ErrorTitle,
									DialogMessages.FileTooLarge 	+ "\n"  //$NON-NLS-1$
									+ DialogMessages.FileTooLargeHint);
							}
						} else {
							MessageDialog.openError(getShell(), UiMessages.ErrorTitle, DialogMessages.FileNotReadable);
						}
					}
				}
			}
		});
		
		final String userEmail = MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(
			"UserEmail"); //$NON-NLS-1$
		// Setting the text fires the email listener, so emailValid reflects the stored address.
		emailText.setText(userEmail != null ? userEmail : ""); //$NON-NLS-1$
		
		final GridData infoLabelData = new GridData();
		infoLabelData.horizontalSpan = 3;
		infoLabelData.grabExcessHorizontalSpace = true;
		
		infoLabel = new Label(composite, SWT.NONE);
		// Placeholder until checkLicense replaces it with the support status.
		infoLabel.setText("-"); //$NON-NLS-1$
		infoLabel.setLayoutData(infoLabelData);
		
		final GridData detailsButtonData = new GridData();
		detailsButtonData.horizontalSpan = 5;
		detailsButtonData.horizontalAlignment = SWT.FILL;
		
		detailsButton = new Button(composite, SWT.NONE);
		detailsButton.setText(UiMessages.SupportDetailsButton);
		detailsButton.setLayoutData(detailsButtonData);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// Opens the preferences dialog for details.
				new PluginPreferencesDialog(getShell()).open();
			}
		});
		
		// The license check runs unless the initial description contains blacklist; with no
		// initial description it always runs.
		if (initialDescription == null || initialDescription.length() <= 0 || !initialDescription.contains("blacklist")) {
			checkLicense();
		}
		
		setControl(composite);	
		
		// Applied after checkLicense, so a non-empty initial description replaces any text
		// checkLicense set; setText fires the modify listener, which trims to the limit and marks
		// the description filled.
		if (initialDescription != null && initialDescription.length() > 0) descriptionText.setText(initialDescription);
	}
    
    /**
     * Valid when the email passes, the description is non-empty and, if attaching is ticked, a
     * path is chosen; the agreement is not part of this check.
     */
    public boolean isValid() {
        if (emailValid && descriptionFilled) {
            if ((attachCheckbox.getSelection() && getFilePath().length() > 0) || !attachCheckbox.getSelection()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Acts only when the container is an ExportWizardDialog; Next needs agreement plus validity,
     * and Finish is enabled only when the form is valid but not agreed, so the two are never
     * enabled together.
     */
    public void updateButtons() {
		final IWizardContainer container = getContainer();
		if (container instanceof ExportWizardDialog) {
			final ExportWizardDialog wizardDialog = (ExportWizardDialog) container;   
			
	        if (agreeButton.getSelection() 
	                && isValid()) {
	        	wizardDialog.setButtonEnabled(IDialogConstants.NEXT_ID, true);
	        	wizardDialog.setButtonEnabled(IDialogConstants.FINISH_ID, false);
	        } else {
	        	wizardDialog.setButtonEnabled(IDialogConstants.NEXT_ID, false);
	        	if (isValid()) {
	        		wizardDialog.setButtonEnabled(IDialogConstants.FINISH_ID, true);
	        	} else {
	        		wizardDialog.setButtonEnabled(IDialogConstants.FINISH_ID, false);
	        	}
	        }
		}
	}
    
	/**
	 * Loops until license content is obtained; each failed attempt is logged and a choice dialog
	 * decides what happens next, after which the loop tries again unless the reflective call in
	 * choice 0 throws.
	 */
	private final void checkLicense() {
		try {
			LicenseContent content = null;
			while (content == null) {
				try {
					// Modes 1 and 4 read the current license from LicenseManager.
					if (PreferenceHolder.getMode() == 1 || PreferenceHolder.getMode() == 4) {
						content = LicenseManager.getCurrentLicense().getContent();
					} else if (PreferenceHolder.getMode() == 3) {
						final License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						final byte[] signature = DatatypeConverter.parseHexBinary(license.getMds());
						final byte[] clear = DatatypeConverter.parseHexBinary(license.getMsg());
						
						final Signature s = Signature.getInstance(new PackedString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
						
						final PublicKey key = PublicKeyProvider.getPublicKey();
						
						if (key != null) {
							s.initVerify(key);
							s.update(clear);
							if (!s.verify(signature)) throw new Exception();
						}

						final byte[] ldataBytes = DatatypeConverter.parseHexBinary(license.getLdata());
						
						final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldataBytes));
						final LData extra = (LData) ois.readObject();
						
						final HIA hostInfo = HIA.getInstance();
						// When host info exists, its bytes must equal the hardware hash stored in
						// the license data, or the attempt fails.
						if (hostInfo != null && !Arrays.equals(hostInfo.getHostInfo(), extra.getHardwareInformationHash())) {
							throw new Exception();
						}
						
						content = new LicenseContent();
						content.setExtra(extra);
					} 
					else if (PreferenceHolder.getMode() == 2) {
						// Mode 2 has the dongle sign a random challenge, checks that signature
						// with SHA1withRSA, then requests the license content through the same
						// protocol.
						final DongleProtocol protocol = new DongleProtocol(KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY));
						
						// random challenge that the dongle has to sign
						StringBuilder message = new StringBuilder();
						Random random = new Random(); 
						// The challenge is 40 random decimal digits, so each attempt asks for a
						// signature over a new message.
						for (int i = 0; i < 40; i++) {
							message.append(random.nextInt(10));
						}
						
						final String m = message.toString();
								
						final SignedRequest request = new SignedRequest(m.getBytes());
						
						request.setClientKey(LicenseManager.clientKey);
						protocol.send(request);
						
						final byte[] signature = request.getSignature();
						
						Signature s = Signature.getInstance("SHA1withRSA"); 
						
						final PublicKey key = PublicKeyProvider.getPublicKey();
						
						if (key != null) {
							s.initVerify(key);
							s.update(m.getBytes());
							if (!s.verify(signature)) throw new Exception();
						}

						final LicenseResponse response = new LicenseResponse(true);
						
						response.setClientKey(LicenseManager.clientKey);
						protocol.send(response);

						// The content is read from the response after the protocol has sent it.
						content = response.getContent();
					} 
					else throw new Exception(DialogMessages.INVALID_LICENSE_STATE);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// The dialog result chooses the path: 0 makes the reflective call with
					// argument 0 and rethrows any failure as IllegalStateException, 1 shows the
					// exit dialog except in mode 2, and any other value just retries.
					final int r = LimitationChecker.openChoiceDialog();
					switch (r) {
						case 0:
							try {
								Class.forName(new PackedString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L })
										.toString())
										.getMethod (new PackedString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
										.invoke(null, 0);
							} catch (Throwable e1) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
								throw new IllegalStateException(e1);
							}
							
							break;
						case 1:
							if (PreferenceHolder.getMode() != 2) LimitationChecker.showExitDialog();
							break;
					}
				}
			}
			
			// Past the loop the content is non-null, and its extra must be LData.
			final LData licenseData = (LData) content.getExtra();
			
			final long expiryDate = licenseData.getSupportEndDate();
			
			// Bit 0 of the modification flags marks a modified license, which gets a fixed label
			// and skips the expiry check; e.g. flags 3 have bit 0 set, flags 2 do not.
			if ((licenseData.getModification() & 1L) == 1L) {
				infoLabel.setText(UiMessages.SupportModifiedLicenseLabel);
			} else {
				infoLabel.setText(LicenseInfoDialog.getSupportText(licenseData));
				// An end date of 0 skips the expiry check. Otherwise a date earlier than now, in
				// epoch milliseconds, disables the description and attach button, sets
				// supportActive false, shows the error and moves focus to the email field.
				if (expiryDate != 0 && expiryDate < new Date().getTime()) {
					descriptionText.setEnabled(false);
					descriptionText.setEditable(false);
					descriptionText.setText(UiMessages.SupportExpiredText);
					attachButton.setEnabled(false);
					supportActive = false;
					setErrorMessage(UiMessages.SupportExpiredError);
					infoLabel.setForeground(ColorConstants.red);
					emailText.setFocus();
				}
			}
		} catch (Exception e) {
			// Failures after the loop, such as a non-LData extra, go to the same choice dialog but
			// are not retried.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			final int r = LimitationChecker.openChoiceDialog();
			switch (r) {
				case 0:
					try {
						Class.forName(new PackedString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString())
								.getMethod(new PackedString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
								.invoke(null, 0);
					} catch (Throwable e1) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
						throw new IllegalStateException(e1);
					}
					
					break;
				case 1:
					if (PreferenceHolder.getMode() != 2) LimitationChecker.showExitDialog();
					break;
			}
		}
	}
	
	@Override
    public boolean canFlipToNextPage() {
		// Next is allowed only with a valid form and the agreement ticked, matching updateButtons.
		if (isValid() && isAgreed()) return true;
		else return false;
	}
    
    /**
     * False once checkLicense has found the support period over.
     */
    public boolean isSupportActive() {
		return supportActive;
	}
    
    public String getEmail() {
        return emailText.getText();
    }
    
    public String getProblemDescription() {
        return descriptionText.getText();
    }
    
    /**
     * Empty when no file is attached; the path is set only through the Browse button.
     */
    public String getFilePath() {
        return filePathText.getText();
    }
    
    /**
     * Returns the chosen path, or null when the dialog is cancelled; the single filter matches
     * every file.
     */
    private String chooseFile() {
        final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
        dialog.setText(UiMessages.SelectFileTitle);
        dialog.setFilterNames(new String[]{UiMessages.AllFilesFilter});
        dialog.setFilterExtensions(new String[]{"*.*"}); //$NON-NLS-1$
        return dialog.open();
    }
    
    public boolean isAgreed() {
		return agreeButton.getSelection();
	}
    
    public boolean isAttachChecked() {
		return attachCheckbox.getSelection();
	}
}
