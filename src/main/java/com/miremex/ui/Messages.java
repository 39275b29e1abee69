package com.miremex.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.xj.miremex.internal.wizards.support.messages"; //$NON-NLS-1$

	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages(){
		
	}
	
    /**
     * A missing key returns "!key!" instead of throwing, so absent texts stand out in the UI.
     */
    public static String getString(String key) {
    	
    	try {
    		return bundle.getString(key);
    	} catch (MissingResourceException e) {
    		
    		return '!' + key + '!';
    		
    	}
    	
    }
	
}
