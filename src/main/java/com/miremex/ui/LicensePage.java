/*
 * Builds a wizard page of radio options for obtaining a license and reports which option the user
 * picked. createControl always lays out the evaluation and permanent options. It adds dongle
 * options only for certain platform codes and product types, and license server options with host
 * and port fields only for product types 74 and 1232. Every button shares one selection listener,
 * which shows or hides the server fields. The host and port affect completion and validation only
 * while a server option is selected. getSelectedOption, getServerName and getServerPort read the
 * widgets directly, so createControl must have run first.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class LicensePage extends BasePage
{
	/**
	 * One value per radio button; getSelectedOption maps whichever button is selected to its value
	 * here.
	 */
	public enum LicenseOption
	{
		REQUEST_EVALUATION,
		ENTER_EVALUATION,
		REQUEST_PERMANENT,
		ENTER_PERMANENT,
		USE_DONGLE,
		UPDATE_DONGLE,
		LICENSE_SERVER,
		LEASE_LICENSE_SERVER,
		DROP_LEASED_LICENSE_SERVER
	}

	private Button requestEvaluationButton;
	private Button enterEvaluationButton;
	private Button requestPermanentButton;
	private Button enterPermanentButton;
	/**
	 * The dongle buttons are created only for some platform codes and product types, so they may
	 * stay null; every later use checks for null or disposal first.
	 */
	private Button useDongleButton;
	private Button updateDongleButton;
	/**
	 * Only one branch of createControl builds each of these three server buttons, so at most one
	 * of them is non-null.
	 */
	private Button licenseServerButton;
	private Button leaseLicenseServerButton;
	private Button dropLeasedServerButton;

	/**
	 * Set only by createServerFields, which runs only when some server button is built; otherwise
	 * all four stay null.
	 */
	private Label serverLabel;
	private Text serverText;
	private Label portLabel;
	private Text portText;

	protected LicensePage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
		setDescription(UiMessages.LICENSE_PAGE_DESCRIPTION); 
	}

	public void createControl(Composite parent)
	{
		Composite container = SwtUiHelper.createGridComposite(parent, 1, false);

		SwtUiHelper.createLabel(container, UiMessages.EVALUATION_GROUP_LABEL); 

        // An indent of 10 sets the options off under their group label; each control gets its own
        // GridData instance.
        GridData gridData0 = new GridData();
        gridData0.horizontalIndent = 10;

		this.requestEvaluationButton = SwtUiHelper.createRadioButton(container, UiMessages.REQUEST_EVALUATION_OPTION, 1); 
		this.requestEvaluationButton.setLayoutData(gridData0);
		// Computed once: it decides whether the request option is usable and which of the two
		// evaluation options starts selected.
		boolean available = this.isEvaluationAvailable();
		this.requestEvaluationButton.setEnabled(available);

		this.enterEvaluationButton = SwtUiHelper.createRadioButton(container, UiMessages.ENTER_EVALUATION_OPTION, 1); 
        GridData gridData1 = new GridData();
        gridData1.horizontalIndent = 10;
		this.enterEvaluationButton.setLayoutData(gridData1);

		// When evaluations are used up or expired, the only enabled evaluation choice becomes the
		// preselected one.
		if(available)
			this.requestEvaluationButton.setSelection(true);
		else
			this.enterEvaluationButton.setSelection(true);

		this.requestEvaluationButton.addSelectionListener(this.selectionListener);
		this.enterEvaluationButton.addSelectionListener(this.selectionListener);
		
		{
			// A label with no text acts as a blank spacer row between the option groups.
			Label labelHorSep = new Label(container, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			labelHorSep.setLayoutData(gridData);
		}


		SwtUiHelper.createLabel(container, UiMessages.PERMANENT_GROUP_LABEL); 

		this.requestPermanentButton = SwtUiHelper.createRadioButton(container, UiMessages.REQUEST_PERMANENT_OPTION, 1);
        GridData gridData2 = new GridData();
        gridData2.horizontalIndent = 10;
		this.requestPermanentButton.setLayoutData(gridData2);

		this.enterPermanentButton = SwtUiHelper.createRadioButton(container, UiMessages.ENTER_PERMANENT_OPTION, 1);
        GridData gridData3 = new GridData();
        gridData3.horizontalIndent = 10;
		this.enterPermanentButton.setLayoutData(gridData3);

		this.requestPermanentButton.addSelectionListener(this.selectionListener);
		this.enterPermanentButton.addSelectionListener(this.selectionListener);

		// USB dongle
		try
		{
			// Dongle options appear only when both the platform code and the product type match
			// one of the listed values. A failure in either lookup is logged in the catch below,
			// so the rest of the page still gets built.
			if ((BuildInfo.getPlatformCode() == 123 || BuildInfo.getPlatformCode() == 456) && 
				(LicenseManager.getProductType() == 74 ||
				 LicenseManager.getProductType() == 1232))
			{
				this.useDongleButton = SwtUiHelper.createRadioButton(container, UiMessages.USE_DONGLE_OPTION, 1);
		        GridData gridData4 = new GridData();
		        gridData4.horizontalIndent = 10;
				this.useDongleButton.setLayoutData(gridData4);
	
				this.updateDongleButton = SwtUiHelper.createRadioButton(container, UiMessages.UPDATE_DONGLE_OPTION, 1);
				GridData gridData5 = new GridData();
		        gridData5.horizontalIndent = 10;
				this.updateDongleButton.setLayoutData(gridData5);
	
				this.useDongleButton.addSelectionListener(this.selectionListener);
				this.updateDongleButton.addSelectionListener(this.selectionListener);
			}
		}
		catch (Throwable e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		
		// license server
		try
		{
			// Product type 74 gets the lease or drop options, type 1232 gets the plain license
			// server option, and any other type gets no server section at all.
			boolean canUseLicenseServer = LicenseManager.getProductType() == 74;
			if (canUseLicenseServer || LicenseManager.getProductType() == 1232)
			{
				// network licensing separator
				{
					Label labelHorSep = new Label(container, SWT.NONE);
					GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
					labelHorSep.setLayoutData(gridData);
				}
				
				SwtUiHelper.createLabel(container, UiMessages.LICENSE_SERVER_GROUP_LABEL); 
				
				if (canUseLicenseServer)
				{
					GridData gridData7 = new GridData();
					gridData7.horizontalIndent = 10;
	
					// In mode 4 with a current license, the only choice offered is to drop the
					// lease. That option is preselected, its server fields are shown, and every
					// other option is unselected and disabled, so it cannot be switched away from.
					if (PreferenceHolder.getMode() == 4 && LicenseManager.getCurrentLicense() != null)
					{
						this.dropLeasedServerButton = SwtUiHelper.createRadioButton(container, UiMessages.DROP_LEASED_LICENSE_OPTION, 1);
						this.dropLeasedServerButton.setLayoutData(gridData7);
						this.dropLeasedServerButton.setSelection(true);
						this.createServerFields(container);
						this.setServerFieldsVisible(true);
						this.dropLeasedServerButton.addSelectionListener(this.selectionListener);
						
						// disable all other options
						this.requestEvaluationButton.setSelection(false);
						this.enterEvaluationButton.setSelection(false);
						this.requestEvaluationButton.setEnabled(false);
						this.enterEvaluationButton.setEnabled(false);
						this.requestPermanentButton.setEnabled(false);
						this.enterPermanentButton.setEnabled(false);
						if (this.useDongleButton != null && !this.useDongleButton.isDisposed())
							this.useDongleButton.setEnabled(false);
						if (this.updateDongleButton != null && !this.updateDongleButton.isDisposed())
							this.updateDongleButton.setEnabled(false);
					}
					else
					{
						this.leaseLicenseServerButton = SwtUiHelper.createRadioButton(container, UiMessages.LEASE_LICENSE_OPTION, 1);
						this.leaseLicenseServerButton.setLayoutData(gridData7);
						this.createServerFields(container);
						// The fields start hidden unless the lease button is already selected; the
						// selection listener shows them later.
						this.setServerFieldsVisible(this.leaseLicenseServerButton.getSelection());
						this.leaseLicenseServerButton.addSelectionListener(this.selectionListener);
					}
				}
				else
				{
					// A fresh GridData is made here because gridData1 already belongs to
					// enterEvaluationButton, and layout data must not be shared between controls.
					gridData1 = new GridData();
					gridData1.horizontalIndent = 10;
					this.licenseServerButton = SwtUiHelper.createRadioButton(container, UiMessages.LICENSE_SERVER_OPTION, 1);
					this.licenseServerButton.setLayoutData(gridData1);
					this.createServerFields(container);
					this.setServerFieldsVisible(this.licenseServerButton.getSelection());
					this.licenseServerButton.addSelectionListener(this.selectionListener);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// set page completion
		if ((isWidgetAlive(this.dropLeasedServerButton) && this.dropLeasedServerButton.getSelection()) ||
			(isWidgetAlive(this.leaseLicenseServerButton) && this.leaseLicenseServerButton.getSelection()) ||
			(isWidgetAlive(this.licenseServerButton) && this.licenseServerButton.getSelection()))
		{
			// serverText exists here because every server button is built together with
			// createServerFields. With a server option preselected, the host decides completion.
			setPageComplete(isValidHost(this.serverText.getText()));
		}
		else 
		{
			setPageComplete(true);
		}

		setControl(container);
		// Runs only after setControl, so the validators see live widgets.
		this.validatePage();
	}

	/**
	 * Builds a four-column row: server label, host text, port label, port text. The values come
	 * from the plugin's instance preferences, with an empty host and port 8443 when unset. Both
	 * validators pass when their field is hidden or disposed, so hidden server fields never block
	 * the page.
	 */
	private void createServerFields(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gLayout = new GridLayout(4, false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		composite.setLayout(gLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 10;
		composite.setLayoutData(gridData);

		this.serverLabel = new Label(composite, SWT.NONE);
		this.serverLabel.setText(UiMessages.SERVER_LABEL);
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
		this.serverText = createValidatedText(
				composite, SWT.BORDER | SWT.SINGLE,
				prefs.get(PreferenceKeys.LICENSE_SERVER_HOST, ""), //$NON-NLS-1$
				new TextValidator(UiMessages.SERVER_ERROR) 
				{ 
					@Override 
					public boolean isValid()
					{
						if (LicensePage.this.serverText != null && 
								!LicensePage.this.serverText.isDisposed() && 
								LicensePage.this.serverText.isVisible())
							return isValidHost(LicensePage.this.serverText.getText());
						else
							return true;
					}
				});
		// Fixed width of 150 pixels; -1 is SWT.DEFAULT, so the height stays natural.
		GridData gridData2 = new GridData(150, -1);
		gridData2.horizontalIndent = 5;
		this.serverText.setLayoutData(gridData2);

		GridData gridData3 = new GridData();
		gridData3.horizontalIndent = 10;
		this.portLabel = new Label(composite, SWT.NONE);
		this.portLabel.setText(UiMessages.PORT_LABEL);
		this.portLabel.setLayoutData(gridData3);
		
		this.portText = createValidatedText(composite,
				SWT.BORDER | SWT.SINGLE,
				Integer.valueOf(prefs.getInt(PreferenceKeys.LICENSE_SERVER_PORT, 8443)).toString(),
				new TextValidator(UiMessages.PORT_ERROR) 
				{ 
					@Override public boolean isValid()
					{
						if (LicensePage.this.portText != null && 
								!LicensePage.this.portText.isDisposed() && 
								LicensePage.this.portText.isVisible())
							return LicensePage.isValidPort(LicensePage.this.portText.getText());
						else
							return true;
					}
				});
		GridData gridData4 = new GridData();
		gridData4.horizontalIndent = 5;
		gridData4.widthHint = 40;
		this.portText.setLayoutData(gridData4);
	}
	
	/**
	 * Trims first, then rejects any whitespace left inside. For example, " host.local " passes,
	 * while "my host" fails.
	 */
	private boolean isValidHost(String host)
	{
		String f = host.trim();
		return f.matches("[^\\s]*"); //$NON-NLS-1$
	}
	
	/**
	 * A port is a whole number from 1 to 65535, written with digits only, so that
	 * {@link #getServerPort()} can read it.
	 */
	static boolean isValidPort(String port)
	{
		// Capping the input at five digits keeps parseInt from overflowing. "70000" passes the
		// pattern but fails the range check, "0" fails the range, and "+80" fails the pattern.
		if (!port.matches("\\d{1,5}")) //$NON-NLS-1$
			return false;
		int value = Integer.parseInt(port);
		return value >= 1 && value <= 65535;
	}

	/**
	 * Next is always enabled on this page, so the wizard asks here whether the chosen option can
	 * be acted on: the host and port of a server option must be valid. Otherwise the page shows
	 * why.
	 */
	public boolean isSelectionComplete()
	{
		return this.validatePage();
	}

	/**
	 * Checking serverLabel alone is enough, because createServerFields creates all four widgets
	 * together.
	 */
	private void setServerFieldsVisible(boolean visible)
	{
		if (this.serverLabel != null && !this.serverLabel.isDisposed())
		{
			this.serverLabel.setVisible(visible);
			this.serverText.setVisible(visible);
			this.portLabel.setVisible(visible);
			this.portText.setVisible(visible);		
		}
	}

	/**
	 * Trims the host the same way isValidHost does before checking it.
	 */
	public String getServerName()
	{
		return this.serverText.getText().trim();
	}

	/**
	 * Throws NumberFormatException on any text that isValidPort rejects, so read this only after
	 * the page has validated.
	 */
	public int getServerPort()
	{
		return Integer.parseInt(this.portText.getText());
	}
	
	/**
	 * The keys carry the bundle version as a suffix, so each build keeps its own counters. Limits
	 * apply only when the stored license type is 1; any other type returns true.
	 */
	private boolean isEvaluationAvailable()
	{
		Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
		String buildId = MireMexApplication.getBundleVersion();
		int lt = prefs.getInt("MireMex.LicenseType" + buildId); //$NON-NLS-1$
		if (lt == 1)
		{
			// Check number of evaluations
			int counter = prefs.getInt("MireMex.EvaluationCounter" + buildId); //$NON-NLS-1$
			// For example, a counter of 2 or higher means both evaluations are used up.
			if (counter >= 2) return false;
			// Check if interval of 6 months from the first evaluation are passed
			long dateL = prefs.getLong("MireMex.EvaluationStartDate" + buildId); //$NON-NLS-1$
			GregorianCalendar now = new GregorianCalendar();
			Calendar evaluationStart = Calendar.getInstance();
			// An unset start date reads as 0, that is 1970. Six months later is long past, so the
			// check returns false.
			evaluationStart.setTimeInMillis(dateL);
			evaluationStart.add(Calendar.MONTH, 6);
			// compareTo is positive once now is after start plus six months; for example, a start
			// in month 1 expires once month 7 passes.
			if (now.compareTo(evaluationStart) > 0) return false;
		}
		return true;
	}

	/**
	 * Checks the buttons in display order and returns the first one selected, guarding the
	 * optional ones against null and disposal. Throws RuntimeException when no button is selected.
	 */
	public LicenseOption getSelectedOption()
	{
		if (this.requestEvaluationButton.getSelection())
			return LicenseOption.REQUEST_EVALUATION;
		if (this.enterEvaluationButton.getSelection())
			return LicenseOption.ENTER_EVALUATION;
		if (this.requestPermanentButton.getSelection())
			return LicenseOption.REQUEST_PERMANENT;
		if (this.enterPermanentButton.getSelection())
			return LicenseOption.ENTER_PERMANENT;
		if (this.useDongleButton != null && !this.useDongleButton.isDisposed() && this.useDongleButton.getSelection())
			return LicenseOption.USE_DONGLE;
		if (this.updateDongleButton != null && !this.updateDongleButton.isDisposed() && this.updateDongleButton.getSelection())
			return LicenseOption.UPDATE_DONGLE;
		if (this.licenseServerButton != null && !this.licenseServerButton.isDisposed() && this.licenseServerButton.getSelection())
			return LicenseOption.LICENSE_SERVER;
		if (this.leaseLicenseServerButton != null && !this.leaseLicenseServerButton.isDisposed() && this.leaseLicenseServerButton.getSelection())
			return LicenseOption.LEASE_LICENSE_SERVER;
		if (this.dropLeasedServerButton != null && !this.dropLeasedServerButton.isDisposed() && this.dropLeasedServerButton.getSelection())
			return LicenseOption.DROP_LEASED_LICENSE_SERVER;
		throw new RuntimeException("Invalid selection"); //$NON-NLS-1$
	}

	private static boolean isWidgetAlive(Control widget)
	{
		return !(widget == null || widget.isDisposed());
	}

	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * createControl attaches it.
	 */
	private SelectionListener selectionListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
        	Button selectedButton = (Button)e.widget;
        	// Radio buttons fire for both the button losing selection and the one gaining it; only
        	// the newly selected button is acted on.
        	if (selectedButton.getSelection())
        	{
                if (
                		selectedButton.equals(LicensePage.this.dropLeasedServerButton) ||
                		selectedButton.equals(LicensePage.this.leaseLicenseServerButton) || 
                		selectedButton.equals(LicensePage.this.licenseServerButton)
                )
                {
                    setServerFieldsVisible(true);
                }
                else
                {
                    setServerFieldsVisible(false);
                }

                // Runs only while an error is shown: switching options re-runs validation, then
                // clears the message until the next check.
                if(getErrorMessage() != null)
                {
                    LicensePage.this.validatePage();
                    setErrorMessage(null);
                }
        	}
        }
    };


	@Override
	public boolean canFlipToNextPage()
	{
		return true;
	}
}
