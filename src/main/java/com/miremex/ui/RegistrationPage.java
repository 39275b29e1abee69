/*
 * Builds a wizard page that collects an order id and the user's name, company, department and
 * e-mail, checks the required fields with TextValidator instances, and fills a request object from
 * them. Name and contact fields are prefilled from plug-in preferences when the controls are
 * created and again on initForm. For product type 1232 the page adds a license type combo, an
 * options check box and two radio buttons, and updateLicenseOptions keeps their visibility and
 * selection in step. populateRequest turns the product type and those choices into a bit mask, can
 * add one more bit from a packaged properties resource, and stamps the request with system and
 * build details.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.RData;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class RegistrationPage extends BasePage {

    /** Order ID Entry Field */
    private Text orderIdText;

    /** First Name Entry Field */
    private Text firstNameText;

    /** Middle Name/Initials Entry Field */
    private Text middleNameText;

    /** Last Name Entry Field */
    private Text lastNameText;

    /** Company Name Entry Field */
    private Text companyNameText;

    /** Department Name Entry Field */
    private Text departmentNameText;

    /** Email Address Entry Field */
    private Text emailText;

    /** License Type selector. */
    private Combo licenseTypeCombo;

    /**
     * The array order sets the combo order; index 0, which is selected first, is the primary type.
     */
    private static final String[] licenseTypes = { UiMessages.PRIMARY_LICENSE_TYPE,
            UiMessages.SECONDARY_LICENSE_TYPE };

    /** Check box that enables the license options. */
    private Button licenseEnableButton;

    /** Last selection state of the first option radio button. */
    private boolean firstOptionSelected;
    private Button firstOptionButton;
    private Button secondOptionButton;
    /**
     * Both radio buttons share this listener. It records the first button's state so that
     * updateLicenseOptions can restore the user's choice after the buttons have been disabled and
     * cleared.
     */
    private SelectionListener optionSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            firstOptionSelected = firstOptionButton.getSelection();
        }
    };

    /** Number of columns in the page grid */
    private final static int columnCount = 4;

    protected RegistrationPage(String pageName, String title,
            ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setDescription(UiMessages.REGISTRATION_PAGE_DESCRIPTION);
    }

    public void createControl(Composite parent) {
        Composite client = SwtUiHelper.createGridComposite(parent, columnCount,
                false);

        SwtUiHelper.createLabel(client, UiMessages.ORDER_ID_LABEL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 5;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        // The label takes one of the four columns, so the field spans the remaining three; the
        // same layout repeats for each validated field below.
        gd.horizontalSpan = columnCount - 1;
        gd.widthHint = 200;
        orderIdText = createValidatedText(client, SWT.BORDER|SWT.SINGLE, null,
                new TextValidator(UiMessages.ORDER_ID_REQUIRED) {

                    @Override
                    public boolean isValid() {
                        // isValid reads the field each time it is called. The order id counts as
                        // present once it holds any non-blank character.
                        if ( orderIdText.getText().trim().length() > 0 )
                            return true;
                        return false;
                    }
                });
        orderIdText.setLayoutData(gd);

        SwtUiHelper.createSeparator(client, columnCount);

        SwtUiHelper.createLabel(client, UiMessages.FIRST_NAME_LABEL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 5;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = columnCount - 1;
        gd.widthHint = 200;
        firstNameText = createValidatedText(client, SWT.BORDER|SWT.SINGLE, null,
                new TextValidator(UiMessages.FIRST_NAME_REQUIRED) {

                    @Override
                    public boolean isValid() {
                        // Names need at least two characters after trimming, so " J " trims to "J"
                        // with length 1 and fails.
                        if ( firstNameText.getText().trim().length() > 1 )
                            return true;
                        return false;
                    }
                });
        firstNameText.setLayoutData(gd);

        SwtUiHelper.createLabel(client, UiMessages.MIDDLE_NAME_LABEL);
        // Middle name and, below, department have no validator, so they may stay empty.
        middleNameText = SwtUiHelper.createTextWithIndent(client,
                columnCount - 1, 5);

        SwtUiHelper.createLabel(client, UiMessages.LAST_NAME_LABEL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 5;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = columnCount - 1;
        gd.widthHint = 200;
        lastNameText = createValidatedText(client, SWT.BORDER|SWT.SINGLE, null,
                new TextValidator(UiMessages.LAST_NAME_REQUIRED) {

                    @Override
                    public boolean isValid() {
                        if ( lastNameText.getText().trim().length() > 1 )
                            return true;
                        return false;
                    }
                });
        lastNameText.setLayoutData(gd);

        SwtUiHelper.createSeparator(client, columnCount);

        SwtUiHelper.createLabel(client, UiMessages.COMPANY_NAME_LABEL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 5;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = columnCount - 1;
        gd.widthHint = 200;
        companyNameText = createValidatedText(client, SWT.BORDER|SWT.SINGLE, null,
                new TextValidator(UiMessages.COMPANY_NAME_REQUIRED) {

                    @Override
                    public boolean isValid() {
                        // The company name uses the same two-character rule as the names.
                        if ( companyNameText.getText().trim().length() > 1 )
                            return true;
                        return false;
                    }
                });
        companyNameText.setLayoutData(gd);

        SwtUiHelper.createLabel(client, UiMessages.DEPARTMENT_NAME_LABEL);
        departmentNameText = SwtUiHelper.createTextWithIndent(client,
                columnCount - 1, 5);

        SwtUiHelper.createSeparator(client, columnCount);

        SwtUiHelper.createLabel(client, UiMessages.EMAIL_LABEL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 5;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = columnCount - 1;
        gd.widthHint = 200;
        emailText = createValidatedText(client, SWT.BORDER|SWT.SINGLE, null,
                new TextValidator(UiMessages.EMAIL_INVALID) {

                    @Override
                    public boolean isValid() {
                        final String input = emailText.getText();
                        return input
                                .matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}")
                        		&& !"support@vendor.example".equals(input);
                    }

                });
        emailText.setLayoutData(gd);
        
        // The license controls exist only for product type 1232. populateRequest reads them only
        // in that same case, so for other products the combo and buttons stay null and are never
        // touched.
        if (LicenseManager.getProductType() == 1232) {
        	addLicenseControls(client);
        }

        SwtUiHelper.createSeparator(client, columnCount);

        SwtUiHelper.createAlignedLabel(client, UiMessages.PREFERENCES_HINT, SWT.NONE,
                columnCount);
        GridData buttonData = new GridData(GridData.END, GridData.BEGINNING, false, false);
        buttonData.horizontalSpan = columnCount;
        Button b = new Button(client, SWT.NONE);
        b.setText(UiMessages.PREFERENCES_BUTTON);
        b.setLayoutData(buttonData);
        b.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                new PluginPreferencesDialog(getShell()).open();
            }
        });

        // setControl must come first: initForm treats a non-null control as proof that the fields
        // exist before it reloads them.
        setControl(client);
        loadSavedUserInfo();
    }

    private void addLicenseControls(Composite client) {
    	SwtUiHelper.createSeparator(client, columnCount);
        SwtUiHelper.createLabel(client, UiMessages.LICENSE_TYPE_LABEL);
        GridData gd = new GridData();
        gd.widthHint = 200;
        gd.horizontalSpan = columnCount - 1;
        
        licenseTypeCombo = new Combo(client, SWT.READ_ONLY);
        for (String t : licenseTypes) {
        	licenseTypeCombo.add(t);
        }
        // Starts on the primary type, entry 0 of licenseTypes.
        licenseTypeCombo.select(0);
        licenseTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Either a combo change or a check box change reapplies the rules to the radio
				// buttons.
				updateLicenseOptions(licenseTypeCombo.getText(), licenseEnableButton.getSelection());
			}
		});
        
        licenseTypeCombo.setLayoutData(gd);
        
        licenseEnableButton = SwtUiHelper.createButton(client, UiMessages.LICENSE_OPTIONS_CHECKBOX, columnCount, SWT.NONE);
        licenseEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateLicenseOptions(licenseTypeCombo.getText(), licenseEnableButton.getSelection());
			}
		});
        
        GridLayout options = new GridLayout(2, false);
        options.marginHeight = 0;
        options.marginWidth = 0;
        options.horizontalSpacing = 15;
        GridData optionsGd = new GridData(SWT.FILL, SWT.FILL, true, true);
        optionsGd.horizontalSpan = columnCount;
        Composite c = new Composite(client, SWT.NONE);
        c.setLayout(options);
        c.setLayoutData(optionsGd);
        
        // The two radio buttons sit in their own two-column composite, so they form one group and
        // selecting one deselects the other.
        firstOptionButton = SwtUiHelper.createRadioButton(c, UiMessages.FIRST_OPTION_LABEL, 1);
        firstOptionButton.setSelection(true);
        firstOptionButton.addSelectionListener(optionSelectionListener);

        secondOptionButton = SwtUiHelper.createRadioButton(c, UiMessages.SECOND_OPTION_LABEL, 1);
        secondOptionButton.addSelectionListener(optionSelectionListener);
        
        // Captures the initial state, with the first option selected, before the first update
        // runs; that update may clear both selections.
        firstOptionSelected = firstOptionButton.getSelection();
        
        // Applies the initial combo and check box states to the radio buttons.
        updateLicenseOptions(licenseTypeCombo.getText(), licenseEnableButton.getSelection());
    }
    
    private void updateLicenseOptions(String licenseTypeText, boolean licenseEnabled) {
    	// The options are shown only for the primary type with the check box on, but enabling
    	// follows the check box alone. For example, the secondary type with the box checked leaves
    	// the options enabled but hidden.
    	boolean visible = licenseTypeText.equals(UiMessages.PRIMARY_LICENSE_TYPE) &&
    			licenseEnabled;
    	
    	firstOptionButton.setVisible(visible);
    	secondOptionButton.setVisible(visible);
    	firstOptionButton.setEnabled(licenseEnabled);
    	secondOptionButton.setEnabled(licenseEnabled);
    	// When the options are disabled, both selections are cleared. When they are enabled, the
    	// stored firstOptionSelected is restored, so exactly one of the pair is selected.
    	firstOptionButton.setSelection(licenseEnabled ? firstOptionSelected : false);
    	secondOptionButton.setSelection(licenseEnabled ? !firstOptionSelected : false);
    }

    /**
     * Only the name, company, department and e-mail fields are filled; the order id is never
     * stored or restored here.
     */
    private void loadSavedUserInfo() {
        Preferences p = MireMexPreferencesPlugin.getDefault()
                .getPluginPreferences();
        firstNameText.setText(p.getString("MireMex.UserFirstName"));
        middleNameText.setText(p.getString("MireMex.UserMiddleName"));
        lastNameText.setText(p.getString("MireMex.UserLastName"));
        companyNameText.setText(p.getString("MireMex.UserCompanyName"));
        departmentNameText.setText(p.getString("MireMex.UserDepartmentName"));
        emailText.setText(p.getString("MireMex.UserEmail"));
    }

    /**
     * Fills the user fields again from the saved preferences; the order id is kept. Before the
     * page has its controls there is nothing to fill.
     */
    public void initForm() {
        if (getControl() == null) {
            return;
        }
        loadSavedUserInfo();
    }

    /**
     * Checks every field again; when one fails, the page shows its message.
     */
    public boolean isInputComplete() {
        return validatePage();
    }

    /**
     * Populates the specified RData object with information entered by the user
     * on this wizard page
     *
     * @param r request data to fill
     */
    public final void populateRequest(RData r) {
        // Text is copied as typed, without trimming.
        r.setOrderId(orderIdText.getText());
        r.setFirstName(firstNameText.getText());
        r.setMiddleName(middleNameText.getText());
        r.setLastName(lastNameText.getText());
        r.setCompanyName(companyNameText.getText());
        r.setDepartmentName(departmentNameText.getText());
        r.setEmail(emailText.getText());
        
        // Each of the other known product types sets a single bit: 20 gives 8, 74 gives 4 and 307
        // gives 2. An unknown type throws after the text fields have already been copied into r.
        long modification = 0L;
        switch (LicenseManager.getProductType()) {
            case 20:
                modification |= 8L;
                break;
            case 74:
                modification |= 4L;
                break;
            case 307:
                modification |= 2L;
                break;
            case 1232:
                // For type 1232 the secondary type gives 0x8000. The primary type gives 0x200,
                // plus 0x800 when the options box is checked and a further 0x400 when the second
                // option is selected. For example, primary with the second option gives
                // 0x200|0x800|0x400 = 0xE00.
                String text = licenseTypeCombo.getText();
                if (text.equals(UiMessages.SECONDARY_LICENSE_TYPE)) {
                	modification |= 0x8000L;
                } else if (text.equals(UiMessages.PRIMARY_LICENSE_TYPE)) {
                	modification |= 0x200L;
                	if (licenseEnableButton.getSelection()) {
                		modification |= 0x800L;
                		if (secondOptionButton.getSelection()) {
                			modification |= 0x400L;
                		}
                	}
                } else {
                	throw new IllegalStateException("Invalid license type in combo");
                }
                break;
            default:
                throw new IllegalStateException("Invalid product type");
        }
        // Adds 0x4000 when a value listed under one key of Engine.properties, loaded next to the
        // Engine class, equals a fixed string. Any failure here is logged and the mask keeps what
        // was computed so far.
        try {
            Properties props = new Properties();
            props.load(Engine.class.getResourceAsStream(Engine.class.getSimpleName() + ".properties"));
            String propertyValue = props.getProperty(new PackedString(new long[]{ 5833078618645879839L, -961487103779088397L, 5502778079443315041L }).toString());
            if (propertyValue != null) {
                // Splits on | and any surrounding spaces, so "a | b|c" gives a, b and c.
                String[] values = propertyValue.split("\\s*\\|\\s*");
                for (String value : values) {
                    if (new PackedString(new long[]{ 5175892041441205907L, -7210737805819109691L }).toString().equals(value)) {
                        modification |= 0x4000L;
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        r.setModification(modification);

        // Joins os.name, os.arch and os.version with a comma and a space.
        r.setOs(System.getProperty("os.name") + ", "
                + System.getProperty("os.arch") + ", "
                + System.getProperty("os.version"));
        r.setBuildId(MireMexApplication.getBundleVersion());
        // The request date is in milliseconds since the epoch at the moment of filling.
        r.setRequestDate(new Date().getTime());
    }

    public boolean canFlipToNextPage() {
        // Next is enabled exactly when the page reports itself complete.
        return isPageComplete();
    }

    /**
     * These getters read the live widget text, so they need createControl to have run first.
     */
    public String getFirstName() {
        return firstNameText.getText();
    }

    public String getMiddleName() {
        return middleNameText.getText();
    }

    public String getLastName() {
        return lastNameText.getText();
    }

    public String getCompanyName() {
        return companyNameText.getText();
    }

    public String getDepartmentName() {
        return departmentNameText.getText();
    }

    public String getEmail() {
        return emailText.getText();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Focus goes to the order id each time the page is shown, since that field is not
        // prefilled; any failure is printed and the page is still shown.
        if (visible) {
            try {
                orderIdText.setFocus();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

}
