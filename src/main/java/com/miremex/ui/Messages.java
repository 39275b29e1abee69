/*
 * Supplies localized UI strings. The resource bundle is loaded once, when the class is
 * initialized, and every constant is looked up from it at that moment, so later bundle changes are
 * not seen. A missing key never fails: it comes back marked. A missing bundle makes class
 * initialization fail.
 */
package com.miremex.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.xj.miremex.internal.wizards.support.messages"; //$NON-NLS-1$

	/**
	 * Must stay above the constants: static fields initialize in textual order, and each constant
	 * below calls getString, which would otherwise find bundle still null.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	public static final String OpenModel_Overwrite_Dialog_Explaination = getString("OpenModel_Overwrite_Dialog_Explaination"); //$NON-NLS-1$
	public static final String OpenModel_Overwrite_Dialog_Ignore_Action = getString("OpenModel_Overwrite_Dialog_Ignore_Action"); //$NON-NLS-1$
	public static final String OpenModel_Overwrite_Dialog_Keep_Original_Checkbox = getString("OpenModel_Overwrite_Dialog_Keep_Original_Checkbox"); //$NON-NLS-1$
	public static final String OpenModel_Overwrite_Dialog_Reopen_Action = getString("OpenModel_Overwrite_Dialog_Reopen_Action"); //$NON-NLS-1$
	public static final String OpenModel_Overwrite_Dialog_Text = getString("OpenModel_Overwrite_Dialog_Text"); //$NON-NLS-1$
	public static final String archivingModel = getString("archivingModel"); //$NON-NLS-1$
	public static final String creatingSimulation = getString("creatingSimulation"); //$NON-NLS-1$
	public static final String exportingToForio = getString("exportingToForio"); //$NON-NLS-1$
	public static final String histogramIntervalEnd = getString("histogramIntervalEnd"); //$NON-NLS-1$
	public static final String histogramIntervalStart = getString("histogramIntervalStart"); //$NON-NLS-1$
	public static final String histogramValue = getString("histogramValue"); //$NON-NLS-1$
	public static final String simulationCreationFailed = getString("simulationCreationFailed"); //$NON-NLS-1$
	public static final String uploadingModel = getString("uploadingModel"); //$NON-NLS-1$

	/**
	 * Private, so the class only holds static strings and is never instantiated.
	 */
	private Messages(){
		
	}
	
    public static String getString(String key) {
    	
    	try {
    		return bundle.getString(key);
    	} catch (MissingResourceException e) {
    		
    		// An absent key comes back wrapped in exclamation marks, e.g. a missing
    		// "histogramValue" yields "!histogramValue!", so untranslated text shows up in the UI
    		// instead of throwing.
    		return '!' + key + '!';
    		
    	}
    	
    }
	
}
