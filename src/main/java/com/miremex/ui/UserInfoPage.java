/*
 * Collects the user's contact details for a license request on a wizard page, prefilled from
 * stored preferences and checked by per-field validators. createControl builds a four-column form
 * in which each required field carries a TextValidator, fills the country combo from a bundled
 * list, and then calls loadPreferences to fill every field. fillRegistrationData copies the
 * entries, a modification bit mask, the OS, the build and the current time into an RData. Country
 * names and codes come from two bundled text files, read once into static lists matched by line
 * index.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.RData;
import com.xj.miremex.components.filteredcombo.FilteredCombo;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UserInfoPage extends BasePage
{

	private Text firstName;
	private Text middleName;
	private Text lastName;
	private Text companyName;
	private Text departmentName;
	private Text www;
	private Text email;
	private FilteredCombo countryCombo;
	private Text phone;
	private Text industry;
	private Text howHear;

	protected UserInfoPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
		setDescription(UiMessages.USER_INFO_PAGE_DESCRIPTION); 
	}
	
	/**
	 * Shared by every instance and loaded once on first use; entry i of countries pairs with entry
	 * i of countryCodes.
	 */
	private static List<String> countries = null;
	private static List<String> countryCodes = null;
	
	/**
	 * Loads both lists together and throws if their lengths differ, since a code is found by the
	 * same index as its country.
	 */
	private void loadCountryLists()
	{
		countries = readLines("countries.txt"); //$NON-NLS-1$
		countryCodes = readLines("countryCodes.txt"); //$NON-NLS-1$
		if (countries.size() != countryCodes.size())
			throw new RuntimeException("Number of contries and codes must be equal"); //$NON-NLS-1$
	}
	
	private List<String> getCountries() 
	{
		if (countries == null)
			loadCountryLists();
		return countries;
	}
	
	private List<String> getCountryCodes()
	{
		if (countryCodes == null)
			loadCountryLists();
		return countryCodes;
	}

	public void createControl(Composite parent)
	{
		Composite container = SwtUiHelper.createGridComposite(parent,4, false);
        
        SwtUiHelper.createLabel(container, UiMessages.FIRST_NAME_LABEL); 
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 5;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalSpan = 3;
        gridData.widthHint = 200;
        // The name, company and how-heard fields need at least two non-space characters after
        // trimming ("A" fails, "Al" passes); industry and country need only one.
        this.firstName = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.FIRST_NAME_ERROR) { 
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (firstName.getText().trim().length() > 1) return true;
        		return false;
        	}
        });
        
        firstName.setLayoutData(gridData);
        SwtUiHelper.createLabel(container, UiMessages.MIDDLE_NAME_LABEL); 
        // Middle name, department and www have no validator, so they may be left empty.
        this.middleName = SwtUiHelper.createTextWithIndent(container, 3, 5);
        SwtUiHelper.createLabel(container, UiMessages.LAST_NAME_LABEL); 
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        gridData2.horizontalIndent = 5;
        gridData2.verticalAlignment = GridData.CENTER;
        gridData2.grabExcessVerticalSpace = false;
        gridData2.horizontalSpan = 3;
        gridData2.widthHint = 200;
        this.lastName = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.LAST_NAME_ERROR) {
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (lastName.getText().trim().length() > 1) return true;
        		return false;
        	}
        });
        lastName.setLayoutData(gridData2);
        {
        	Label labelHorSep  = new Label(container,SWT.SEPARATOR|SWT.HORIZONTAL);
        	GridData gridData1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData1.horizontalSpan = 4;
        	labelHorSep.setLayoutData(gridData1);
        }

        SwtUiHelper.createLabel(container, UiMessages.COMPANY_NAME_LABEL); 
        GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
        gridData3.horizontalIndent =  5;
        gridData3.verticalAlignment = GridData.CENTER;
        gridData3.grabExcessVerticalSpace = false;
        gridData3.horizontalSpan = 3;
        gridData3.widthHint = 200;       
        this.companyName = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.COMPANY_NAME_ERROR) {
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (companyName.getText().trim().length() > 1) return true;
        		return false;
        	}

        });
        companyName.setLayoutData(gridData3);
        SwtUiHelper.createLabel(container, UiMessages.DEPARTMENT_LABEL); 
        this.departmentName = SwtUiHelper.createTextWithIndent(container, 3, 5);
        SwtUiHelper.createLabel(container, UiMessages.WWW_LABEL); 
        this.www = SwtUiHelper.createTextWithIndent(container, 3, 5);
        
        {
        	Label labelHorSep  = new Label(container,SWT.SEPARATOR|SWT.HORIZONTAL);
        	GridData gridData1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData1.horizontalSpan = 4;
        	labelHorSep.setLayoutData(gridData1);
        }

        SwtUiHelper.createLabel(container, UiMessages.COUNTRY_LABEL); 
        GridData gridData6 = new GridData();
        gridData6.horizontalSpan = 3;
        gridData6.widthHint = 250;
        gridData6.horizontalIndent = 5;
        // A read-only combo allows only listed items, so a non-empty text means a country was
        // chosen.
        this.countryCombo = new FilteredCombo(createValidatedCombo(container,SWT.READ_ONLY, new TextValidator(UiMessages.COUNTRY_ERROR) { 
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (countryCombo.getText().trim().length() > 0) return true;
        		return false;
        	}}));
        
        // This also loads countryCodes, which countryCodeIndex later reads directly from
        // loadPreferences; that order matters.
        countryCombo.setItems(this.getCountries());
        countryCombo.setLayoutData(gridData6);
                
        SwtUiHelper.createLabel(container, UiMessages.EMAIL_LABEL); 
        GridData gridData7 = new GridData(GridData.FILL_HORIZONTAL);
        gridData7.horizontalIndent =  5;
        gridData7.verticalAlignment = GridData.CENTER;
        gridData7.grabExcessVerticalSpace = false;
        gridData7.widthHint = 200;       
        this.email = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.EMAIL_ERROR) { 

            @Override
            public boolean isValid() 
            {
            	String emailText = email.getText();
                if (emailText.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}") && //$NON-NLS-1$
                		!"support@vendor.example".equals(emailText)) return true; //$NON-NLS-1$
               	return false;
        	}

        });
        email.setLayoutData(gridData7);


        SwtUiHelper.createLabel(container, UiMessages.PHONE_LABEL);
        GridData gridData8 = new GridData(GridData.FILL_HORIZONTAL);
        gridData8.horizontalIndent =  5;
        gridData8.verticalAlignment = GridData.CENTER;
        gridData8.grabExcessVerticalSpace = false;
        gridData8.widthHint = 200;       
        this.phone =createValidatedText(container, SWT.BORDER|SWT.SINGLE, null, 
        		new TextValidator(UiMessages.PHONE_ERROR) {
        	
            @Override
            public boolean isValid() 
            {
            	// Accepts an optional plus, digits, an optional parenthesised group and further
            	// digit groups separated by spaces or hyphens. For example, "+1 (234) 567-890"
            	// passes, and so does "12", while "1" fails because at least two digit groups are
            	// needed.
            	return phone.getText().trim().matches("\\s*[+]?\\s*\\d+(\\s*\\((\\s*\\d)+\\s*\\))?(\\s*[-]?\\s*\\d+)+\\s*"); //$NON-NLS-1$ 
        	}
        });

        phone.setLayoutData(gridData8);

        {
        	Label labelHorSep  = new Label(container,SWT.SEPARATOR|SWT.HORIZONTAL);
        	GridData gridData1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData1.horizontalSpan = 4;
        	labelHorSep.setLayoutData(gridData1);
        }

        SwtUiHelper.createLabel(container, UiMessages.INDUSTRY_LABEL); 
        GridData gridData9 = new GridData(GridData.FILL_HORIZONTAL);
        gridData9.horizontalIndent =  5;
        gridData9.verticalAlignment = GridData.CENTER;
        gridData9.grabExcessVerticalSpace = false;
        gridData9.horizontalSpan = 3;
        gridData9.widthHint = 200;       
        this.industry = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.INDUSTRY_ERROR) { 
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (industry.getText().trim().length() > 0) return true;
        		return false;
        	}
        });        
        industry.setLayoutData(gridData9);

        SwtUiHelper.createAlignedLabel(container, UiMessages.HOW_HEAR_LABEL, SWT.NONE, 4); 
        // An empty label fills the first column so howHear lines up with the other text fields in
        // columns two to four.
        new Label(container, SWT.NONE);
        GridData gridData12 = new GridData(GridData.FILL_HORIZONTAL);
        gridData12.horizontalIndent =  5;
        gridData12.verticalAlignment = GridData.CENTER;
        gridData12.grabExcessVerticalSpace = false;
        gridData12.horizontalSpan = 3;
        gridData12.widthHint = 200;       
        this.howHear = createValidatedText(container, SWT.BORDER|SWT.SINGLE, null,
        		new TextValidator(UiMessages.HOW_HEAR_ERROR) {
        	
        	@Override
        	public boolean isValid() 
        	{
        		if (howHear.getText().trim().length() > 1) return true;
        		return false;
        	}
        });  
        howHear.setLayoutData(gridData12);

        
        {
        	Label labelHorSep  = new Label(container,SWT.SEPARATOR|SWT.HORIZONTAL);
        	GridData gridData1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData1.horizontalSpan = 4;
			labelHorSep.setLayoutData(gridData1);
        }
        
        SwtUiHelper.createAlignedLabel(container, UiMessages.PREFERENCES_NOTE_LABEL, SWT.NONE, 4);
        
		GridData editGroupDataButtonGD = new GridData(GridData.END, SWT.BEGINNING, false, false);
		editGroupDataButtonGD.horizontalSpan = 4;
		Button editGroupButton = new Button(container,SWT.NONE);
		editGroupButton.setText(UiMessages.EDIT_PREFERENCES_BUTTON);
		editGroupButton.setLayoutData(editGroupDataButtonGD);
		editGroupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the preferences dialog on the wizard's shell; the page's own fields are
				// not refilled here.
				new PluginPreferencesDialog(getShell()).open();
			}
		});
		
        setControl(container);
        // Runs after every control exists, overwriting the empty fields with saved values.
        loadPreferences();
    }
	
	private void loadPreferences()
	{
        // Unset string keys read as an empty string, so every field gets some text.
        Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        this.firstName.setText(prefs.getString("MireMex.UserFirstName")); //$NON-NLS-1$
        this.middleName.setText(prefs.getString("MireMex.UserMiddleName")); //$NON-NLS-1$
        this.lastName.setText(prefs.getString("MireMex.UserLastName")); //$NON-NLS-1$
        this.companyName.setText(prefs.getString("MireMex.UserCompanyName")); //$NON-NLS-1$
        this.departmentName.setText(prefs.getString("MireMex.UserDepartmentName")); //$NON-NLS-1$
        this.email.setText(prefs.getString("MireMex.UserEmail")); //$NON-NLS-1$
        this.phone.setText(prefs.getString("MireMex.UserPhone")); //$NON-NLS-1$
        this.www.setText(prefs.getString("MireMex.UserWWW")); //$NON-NLS-1$
        String countryCode = prefs.getString("MireMex.UserCountryCode"); //$NON-NLS-1$
        // Without a saved code, the default locale's country is used in lower case; for example,
        // "DE" becomes "de".
        if (countryCode == null || countryCode.trim().length() == 0)
        {
        	Locale defaultLocale = Locale.getDefault();
        	countryCode = defaultLocale.getCountry().toLowerCase();        	
        }
        // A locale may have no country, which gives an empty string; in that case the combo
        // selection is left unchanged.
        if (countryCode != null && countryCode.trim().length() > 0) {
            countryCombo.select(countryCodeIndex(countryCode));        	
        }
        this.industry.setText(prefs.getString("MireMex.UserIndustry")); //$NON-NLS-1$
        this.howHear.setText(prefs.getString("MireMex.UserHowHear")); //$NON-NLS-1$
	}

	/**
	 * Fills the fields again from the saved preferences, as they were left by the last request.
	 * Before the page has its controls there is nothing to fill.
	 */
	public void initFields()
	{
		if (getControl() == null) return;
		loadPreferences();
	}

	/**
	 * Checks every field again; when one fails, the page shows its message.
	 */
	public boolean isFormComplete()
	{
		return validatePage();
	}

	/**
	 * Reads the static list directly, so getCountries or getCountryCodes must have loaded it;
	 * indexOf gives -1 for an unknown code.
	 */
	private int countryCodeIndex(String code)
	{
		return countryCodes.indexOf(code);
	}
	
    public final void fillRegistrationData(RData regData)
    {
        regData.setFirstName(this.firstName.getText());
        regData.setMiddleName(this.middleName.getText());
        regData.setLastName(this.lastName.getText());
        regData.setCompanyName(this.companyName.getText());
        regData.setDepartmentName(this.departmentName.getText());
        regData.setEmail(this.email.getText());
        // modification flags: product type bit plus optional engine modifications
        long mod = 0;
        // Each accepted product type sets one bit: 20 sets 8, 74 sets 4 and 307 sets 2. Any other
        // type throws before anything else is set.
        switch (LicenseManager.getProductType())
        {
	        case 20:
	        	mod |= 8L;
	            break;
	        case 74:
	        	mod |= 4L;
	            break;
	        case 307:
	        	mod |= 2L;
	            break;
	        default: 
	        	throw new IllegalStateException("Invalid product type"); //$NON-NLS-1$
        }
        try
        {
            Properties props = new Properties();
            // Loads a properties file from Engine's package. A missing resource makes load throw,
            // and the catch below handles it.
            props.load(Engine.class.getResourceAsStream(Engine.class.getSimpleName() + ".properties")); //$NON-NLS-1$
            String modS = props.getProperty(new PackedString(new long[] {5833078618645879839L, -961487103779088397L, 5502778079443315041L}).toString());
            if (modS != null)
            {
                // Entries are separated by a bar with optional spaces around it; for example, "a |
                // b|c" gives "a", "b" and "c".
                String[] mods = modS.split("\\s*\\|\\s*"); //$NON-NLS-1$
                for (String aMod: mods)
                {                    
                    // A matching entry adds bit 0x4000; for example, product type 74 becomes
                    // 0x4004.
                    if(new PackedString(new long[] {5175892041441205907L, -7210737805819109691L}).toString().equals(aMod)) mod |= 0x4000L;
                }
            }
        }
        catch (Exception e)
        {
            // On any failure the error is logged and mod keeps only the product bit.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        regData.setModification(mod);
        // Formatted as "name, arch, version" from the JVM system properties.
        regData.setOs(System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        regData.setBuildId(MireMexApplication.getBundleVersion());
        // The request time is stored in epoch milliseconds.
        regData.setRequestDate(new Date().getTime());
    }

	/**
	 * Next becomes available only once the page is marked complete.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	/**
	 * Reads a bundle entry line by line into a new list.
	 */
	private static List<String> readLines(String fileName)
	{
		URL resource = MireMexUIPlugin.getDefault().getBundle().getEntry(fileName);		
		List<String> result = new ArrayList<String>();
		try
		{
			// InputStreamReader without a charset decodes with the platform default.
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(resource.openStream()));
			try
			{
				String line = null;
	            line = lnr.readLine();
	            while (line != null)
	            {
	            	result.add(line);
	            	line = lnr.readLine();
	            }				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				lnr.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// After an I/O error the stack trace is printed and the lines read so far are returned,
		// possibly none.
		return result;
	}
	
	public String getFirstName()
	{
		return this.firstName.getText();
	}

	public String getMiddleName()
	{
		return this.middleName.getText();
	}
	
	public String getLastName()
	{
		return this.lastName.getText();
	}

	public String getCompanyName()
	{
		return this.companyName.getText();
	}

	public String getDepartmentName()
	{
		return this.departmentName.getText();
	}

	public String getWww()
	{
		return this.www.getText();
	}

	public String getEmail()
	{
		return this.email.getText();
	}

	public String getPhone()
	{
		return this.phone.getText();
	}

	public String getIndustry()
	{
		return this.industry.getText();
	}

	public String getHowHear()
	{
		return this.howHear.getText();
	}

	/**
	 * Maps the combo's selection index into the code list; this works because the combo items were
	 * set from getCountries in the same order.
	 */
	public String getCountryCode()
	{
		return getCountryCodes().get(this.countryCombo.getSelectionIndex());
	}

	/**
	 * Applies the same two-character rule as the howHear validator.
	 */
	private boolean isHowHearValid()
	{
		if (this.howHear.getText().trim().length() > 1) return true;
		return false;
	}
}
