/*
 * Builds the export wizard page in a three-column grid: an experiment combo, an export folder
 * field with a browse button, a language combo, an optional 3D-window combo and an
 * open-after-export checkbox. The constructor builds the controls first. It then runs a licence
 * check that loops until licence content is obtained, choosing its procedure from
 * PreferenceHolder.getMode(). If the content marks export as forbidden, it asynchronously shows a
 * message, marks the composite invalid and closes the wizard dialog. Control choices are restored
 * from IDialogSettings, the getters write them back, and a static field keeps the last selected
 * experiment name so a later instance can reselect it.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ExportModelPageComposite extends Composite {
	
	/**
	 * Only cleared by the export-forbidden handler in the constructor; isValid reports it.
	 */
	private boolean valid = true;
	/**
	 * Follows pathText only on focus loss or a browse result; getPath reads the widget directly
	 * instead.
	 */
	private String exportPath = null;
	private Text pathText = null;
	private Button browseButton = null;	
	private ExportWizardPage wizardPage;		
	private Model model;
	private Button openCheckbox = null;
	private Combo experimentCombo = null;
	private Combo languageCombo = null;
	private Combo window3DCombo = null;
	/**
	 * Parallel to experimentCombo's items: combo index i is experiments.get(i).
	 */
	private List<IExperiment> experiments = new ArrayList<IExperiment>();
	/**
	 * Parallel to languageCombo's items, with null at index 0 for the default-language entry.
	 */
	private List<Locale> locales = new ArrayList<Locale>();
	/**
	 * Static, so the name outlives this composite and lets the next instance reselect the same
	 * experiment by name.
	 */
	private static String selectedExperimentName = null;
	
	/**
	 * Applet mode filters optimization experiments by product type, hides custom experiments,
	 * allows the 3D-window combo and selects which settings key stores the checkbox.
	 */
	private boolean appletMode; 
	/**
	 * May be null; every read and write of it is guarded.
	 */
	private IDialogSettings settings;
	
    private static final String STORE_LANGUAGE_KEY = "ExportModelWizardPage1BaseComposite.STORE_LANGUAGE"; //$NON-NLS-1$
    private static final String OPEN_APPLET_IN_BROWSER_KEY = "ExportModelWizardPage1BaseComposite.OPEN_APPLET_IN_BROWSER"; //$NON-NLS-1$
    private static final String BROWSE_MODEL_FOLDER_KEY = "ExportModelWizardPage1BaseComposite.BROWSE_MODEL_FOLDER"; //$NON-NLS-1$	
	
	public ExportModelPageComposite(Composite parent, int style, ExportWizardPage wizardPage, Model model, boolean appletMode, IDialogSettings settings) {
		super(parent, style);
		this.wizardPage = wizardPage;
		this.model = model;
		this.appletMode = appletMode;
		this.settings = settings;
		
		setupLayout();
		buildControls();
		
		LicenseContent licenseContent = null;
		try {
			// Repeats until licence content is obtained: each successful branch breaks out, an
			// unknown mode throws, and the catch asks the user what to do before the next pass.
			while (licenseContent == null) {
				try {
					if (PreferenceHolder.getMode() == 1
							|| PreferenceHolder.getMode() == 4) {
						// Modes 1 and 4 take the content of the current licence directly.
						licenseContent = LicenseManager.getCurrentLicense().getContent();
						break;
					} else if (PreferenceHolder.getMode() == 3) {
						// license file: verify the signature and the hardware binding
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

						// The licence stores both values as hex: mds is passed as the signature
						// and msg as the signed data; verification only happens when a public key
						// is available.
						byte[] mds = DatatypeConverter.parseHexBinary(license.getMds());
						byte[] msg = DatatypeConverter.parseHexBinary(license.getMsg());
						Signature signature = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
								-3115036010294539395L, 4790671793363594163L}).toString());

						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if(publicKey != null){
							signature.initVerify(publicKey);
							signature.update(msg);
							if (!signature.verify(mds)) {
								throw new Exception();
							}
						}
						
						byte[] serializedLicenseData = DatatypeConverter.parseHexBinary(license.getLdata());
						
						// The hex ldata decodes to a serialized LData object, whose hardware hash
						// must equal the host's when host information is available.
						LData licenseData = (LData) new ObjectInputStream(new ByteArrayInputStream(serializedLicenseData)).readObject();
						
						HIA hostInfo = HIA.getInstance();
						if(hostInfo != null && !Arrays.equals(hostInfo.getHostInfo(), licenseData.getHardwareInformationHash())){
							throw new Exception();
						}
						// The content is built locally and carries only the LData as its extra.
						licenseContent = new LicenseContent();
						licenseContent.setExtra(licenseData);
						break;
					} else if (PreferenceHolder.getMode() == 2) {
						// dongle: signed challenge-response exchange
						KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						DongleProtocol ip = new DongleProtocol(keyFactory);

						StringBuilder sb = new StringBuilder();
						Random r = new Random();
						// The challenge is 40 random decimal digits, so the text is always 40
						// characters; the signature returned for it is checked with SHA1withRSA
						// over those same bytes.
						final int LENGTH = 40;

						for (int i = 0; i < LENGTH; i++) {
							sb.append(r.nextInt(10));
						}

						String text = sb.toString();
						SignedRequest req = new SignedRequest(text.getBytes());
						req.setClientKey(LicenseManager.clientKey);
						ip.send(req);
						byte[] signature = req.getSignature();
						
						Signature sig = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if(publicKey != null){
							sig.initVerify(publicKey);
							sig.update(text.getBytes());
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}
						
						// Once the challenge passes, a second exchange fetches the licence content
						// itself.
						LicenseResponse response = new LicenseResponse(false);
						response.setClientKey(LicenseManager.clientKey);
						ip.send(response);
						licenseContent = response.getContent();
						break;
					} 

					// Reached only when the mode matches no branch, so unknown modes also go
					// through the retry dialog.
					throw new Exception(DialogMessages.unknownLicenseMode);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Choice 0 invokes a static method found by reflection with argument 0; choice
					// 1 shows the exit dialog except in mode 2; any other choice loops to try
					// again.
					int tryAgain = LimitationChecker.openChoiceDialog();
					switch (tryAgain) {
					case 0:
						try {
							Class<?> reflectedClass = Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L}).toString());
							Method reflectedMethod = reflectedClass.getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), new Class[] {int.class});
							reflectedMethod.invoke(null, new Object[] {0});
						} catch (Throwable ex) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
							// Rethrown as IllegalStateException, which leaves the loop and is
							// caught by the outer handler, which offers the choice dialog once
							// more.
							throw new IllegalStateException(ex);
						}

						break;
					case 1:
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					default:
						break;
					}
				}
			}
			
			// Bit 0 of the LData modification value forbids export; the handling is posted with
			// asyncExec, so it runs after the constructor has returned.
			if ((((LData) licenseContent.getExtra()).getModification() & 1L) == 1L) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(getShell(), "MireMex", UiMessages.exportNotAllowedMessage);
						valid = false;
						wizardPage.getWizardDialog().close();
					}
				});
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Same choices as the inner handler, except that choice 1 always shows the exit
			// dialog; no retry follows.
			int tryAgain = LimitationChecker.openChoiceDialog();
			switch (tryAgain) {
			case 0:
				try {
					Class<?> reflectedClass = Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
							-1333480530263546341L}).toString());
					Method reflectedMethod = reflectedClass.getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), new Class[] {int.class});
					reflectedMethod.invoke(null, new Object[] {0});
				} catch (Throwable ex) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					throw new IllegalStateException(ex);
				}
				break;
			case 1:
				LimitationChecker.showExitDialog();
				break;
			default:
				break;
			}
		}
	}
		
	private void setupLayout() {
		// Three columns: a label, a stretching field, and a trailing cell for the browse button or
		// an empty filler label.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 15;
		layout.horizontalSpacing = 10;
		this.setLayout(layout);
	}
	
	
	private void buildControls() {
		
		GridData labelGridData;
		
		//experiment selection:
		labelGridData = new GridData(GridData.END, GridData.CENTER, false, false);
		Label experimentsLabel = new Label(this, SWT.NONE);
		experimentsLabel.setText(UiMessages.experimentLabel);
		experimentsLabel.setLayoutData(labelGridData);
				
		// Adds the experiment combo in the second column; the blank label after it fills the
		// third.
		populateExperiments();
		
		//Blank lable for middle layout column
		new Label(this, SWT.NONE);
		
		//file path label:
		labelGridData = new GridData(GridData.END, GridData.CENTER, false, false);
		Label browseLabel = new Label(this, SWT.RIGHT);
		browseLabel.setText(UiMessages.exportFolderLabel);
		browseLabel.setLayoutData(labelGridData);
		
		//file path text field:
        GridData pathWidgetGridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		pathText = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.SINGLE);
		pathText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				exportPath = pathText.getText();
			}
		});
		// Last export folder stored for this model id, or, when none is stored, a default built
		// from user.home and the model name; for home /home/u and model Sim, the format string
		// receives /home/u/Sim.
		exportPath = MiremexWorkspace.getWorkspace().getSettings().getExportHistory(model.getId());
		if (exportPath == null){
			exportPath = String.format(UiMessages.defaultExportPathFormat, new StringBuilder().append(System.getProperty("user.home")).append(File.separator).append(model.getName()).toString());
		}
		pathText.setLayoutData(pathWidgetGridData);
		pathText.setText(exportPath);
		pathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Page completion needs a non-blank path and at least one exportable experiment.
				wizardPage.setPageComplete(isPathValid() && !experiments.isEmpty());				
			}
		});
		
		//browse button:
        GridData browseButtonGridData = new GridData();
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(UiMessages.browseButtonText);
		// The width hint keeps the button at its natural size for its label.
		int buttonWidth = browseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		browseButtonGridData.widthHint = buttonWidth;
		browseButton.setLayoutData(browseButtonGridData);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// DirectoryDialog.open returns null on cancel, and then the text field is left
				// unchanged.
				exportPath = browseDirectory();
				if (exportPath != null) pathText.setText(exportPath);
			}
		});
		
        //break line label:
        GridData breakLineGridData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
        breakLineGridData.horizontalSpan = 3;
		new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(breakLineGridData);		
		
		GridData langLabelGridData = new GridData(GridData.END, GridData.CENTER, false, false);
        langLabelGridData.verticalIndent = 5;
        Label lang_label = new Label(this, SWT.NONE);
		lang_label.setText(UiMessages.languageLabel);
		lang_label.setLayoutData(langLabelGridData);		
		
		{
			GridData languageComboGridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
			languageComboGridData.verticalIndent = 5;
			languageCombo = new Combo(this, SWT.READ_ONLY);
			languageCombo.setLayoutData(languageComboGridData);
	
			{
				String englishDisplayName = UiMessages.defaultLanguageName;
				// Index 0 is the default-language entry, paired with a null locale, so
				// getSelectedLocale returns null for it.
				locales.add(null);
				languageCombo.add(englishDisplayName);
				
				for (Locale lc : LocaleHelper.getSupportedLocales()) {
					String localeDisplayName = LocaleHelper.getDisplayName(lc);
					languageCombo.add(localeDisplayName);
					locales.add(lc);
				}
				
				languageCombo.select(0);
			}
	
			// Fills the third column so the next row starts in the first.
			Label emptyLabel1 = new Label(this, SWT.NONE);
			
			// The 3D-window row exists only in applet mode for models containing a 3D window;
			// otherwise window3DCombo stays null and get3DMode returns null.
			if(appletMode && ModelUtilities.containsWindow3D(model)){
				GridData account3DLabelGridData = new GridData(GridData.END, GridData.CENTER, false, false);
				account3DLabelGridData.verticalIndent = 5;
				Label account3DLabel = new Label(this, SWT.NONE);
				account3DLabel.setText(UiMessages.window3DLabel);
				account3DLabel.setLayoutData(account3DLabelGridData);		
				
				GridData window3DComboGridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
				window3DComboGridData.verticalIndent = 5;
				window3DCombo = new Combo(this, SWT.READ_ONLY);
				window3DCombo.setLayoutData(window3DComboGridData);
		
				{
					// Items follow TriStateChoice.values() order, which get3DMode relies on to map
					// the selected index back.
					for(TriStateChoice choice : TriStateChoice.values()){
						window3DCombo.add(choice.getLabel());
					}

					window3DCombo.select(0);
				}
		
				Label emptyLabel2 = new Label(this, SWT.NONE);
			}
		}
		
		GridData checkboxGridData = new GridData();

		checkboxGridData.horizontalSpan = 3;

		openCheckbox = new Button(this, SWT.CHECK);
		openCheckbox.setText(UiMessages.openAfterExportText);
		// The build info sets both visibility and the initial tick; stored settings below may
		// change the tick but not the visibility.
		boolean openInBrowserChacked = BuildInfo.isOpenAfterExportEnabled();
		openCheckbox.setVisible(openInBrowserChacked);
		openCheckbox.setSelection(openInBrowserChacked);
		
		openCheckbox.setLayoutData(checkboxGridData);
		
		if (settings != null) {
			
			try {
    			// getInt throws NumberFormatException when nothing or a non-number is stored,
    			// which leaves the default-language selection in place.
    			int language = settings.getInt(STORE_LANGUAGE_KEY);
                languageCombo.select(language);
			} catch (NumberFormatException e) {
			}

            String openInBrowserKey = appletMode ? OPEN_APPLET_IN_BROWSER_KEY : BROWSE_MODEL_FOLDER_KEY;

			// An unset key counts as true; applet and non-applet exports keep separate stored
			// values.
			boolean isOpenInBrowser = (settings.get(openInBrowserKey) == null) ? 
										true : settings.getBoolean(openInBrowserKey);
			
			openCheckbox.setSelection(isOpenInBrowser);
			
		}
	}
	
	private String browseDirectory() {
		DirectoryDialog dirDialog = new DirectoryDialog(this.getShell());
		dirDialog.setFilterPath(pathText.getText());
		return dirDialog.open();
	}
	
	private boolean isPathValid() {
		// Rejects a missing widget and a blank or whitespace-only path.
		if (pathText == null || pathText.getText() == null || pathText.getText().trim().length() == 0) return false;
		return true;
	}
	
	public String getPath() {
		return pathText != null ? pathText.getText() : null;
	}
	
	/**
	 * True only for the two product type values checked here; used only in applet mode to decide
	 * whether optimization experiments are offered.
	 */
	private static boolean hasLicenseFlag(){
		int productType = LicenseManager.getProductType();				
		return productType == 74 || productType == 20;
	}
	
	private void populateExperiments() {
		GridData experimentComboGridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
		experimentCombo = new Combo(this, SWT.READ_ONLY);
		experimentCombo.setLayoutData(experimentComboGridData);
		experimentCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = experimentCombo.getSelectionIndex();
				if(selectionIndex != -1){
					selectedExperimentName = experimentCombo.getText();
					IExperiment exp = experiments.get(selectionIndex);
					updateMessage(exp);
				}
			}
		});
		
		List<IExperiment> exps = new ArrayList<IExperiment>();
		
		for(Experiment e : model.getExperiments()){
			// Outside applet mode, every experiment passes this filter.
			boolean hasLicenseFlag = appletMode ? hasLicenseFlag() : true;
			if(e instanceof OptimizationExperiment && !hasLicenseFlag){
				continue;
			}
			
			exps.add(e);
		}
		
		// Custom experiments are offered only outside applet mode.
		if(!appletMode){
			for (IExperiment e : model.getCustomExperiments()) {
				exps.add(e);
			}
		}
		
		for(IExperiment exp : exps) {
			// Experiments excluded from build are left out of both the combo and the parallel
			// list; each IExperiment is cast to AbstractModelElement here.
			if(!((AbstractModelElement) exp).isExcludeFromBuild()){
				experimentCombo.add(exp.getName());
				experiments.add(exp);
			}
		}
		
		// With nothing to export, the page stays incomplete and no item is selected.
		if(experiments.isEmpty()){
			wizardPage.setPageComplete(false);
			return;
		}
		IExperiment defaultExperiment = experiments.get(0);
		// Reselects last time's experiment by exact name; if no name matches, it falls back to the
		// first entry and records that entry's name.
		if(selectedExperimentName != null){
			int index = 0;
			for(IExperiment exp : experiments){
				if(exp.getName().equals(selectedExperimentName)){
					experimentCombo.select(index);
					updateMessage(exp);
					break;
				}
				
				index++;
			}
			
			if(experimentCombo.getSelectionIndex() == -1){
				selectedExperimentName = defaultExperiment.getName();
				experimentCombo.select(0);
				updateMessage(defaultExperiment);
			}
			
		} else {
			selectedExperimentName = defaultExperiment.getName();
			experimentCombo.select(0);
			updateMessage(defaultExperiment);
		}
	}

	private void updateMessage(IExperiment exp) {
		String message = null;
		// Optimization experiments get a warning unless the resolved modification has both bits of
		// mask 0x40004 set; in every other case null is passed, which clears the message.
		if(exp instanceof OptimizationExperiment && (LicenseManager.resolveModification() & 0x40004L) != 0x40004L){
			message = UiMessages.optimizationExportWarning;
		}

		wizardPage.setMessage(message, IMessageProvider.WARNING);
	}
	
	public IExperiment getSelectedExperiment(){
		// The combo index maps straight into experiments, so a selection must exist.
		return experiments.get(experimentCombo.getSelectionIndex());
	}
	
	public boolean isOpenInBrowser() {
		boolean selection = openCheckbox.getSelection();
		
		// Reading the checkbox also stores it under the mode-specific key, so the next page
		// restores it.
		if (settings != null) {
			String openInBrowserKey = appletMode ? OPEN_APPLET_IN_BROWSER_KEY : BROWSE_MODEL_FOLDER_KEY;
			settings.put(openInBrowserKey, selection);
		}
		
		return selection;
	}
	
	public Locale getSelectedLocale(){
       int selectionIndex = languageCombo.getSelectionIndex();

       // Stores the index rather than the locale, matching the getInt restore in buildControls;
       // index 0 gives a null locale.
       if (settings != null) settings.put(STORE_LANGUAGE_KEY, selectionIndex);

        return locales.get(selectionIndex);
	}
	
	public Boolean get3DMode(){
		Boolean is3DEnabled = null;
		
		if(window3DCombo != null && !window3DCombo.isDisposed()){
			int selIndex = window3DCombo.getSelectionIndex();
			// The index is mapped through TriStateChoice.values(), matching the order in which the
			// items were added.
			is3DEnabled = TriStateChoice.values()[selIndex].toBoolean();
		}
		
		return is3DEnabled;
	}
	
	public boolean isValid(){
		return valid;
	}
	
}
