package com.xj.miremex.views.fulljava;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static lookup of editor strings. The bundle loads when the class initializes, so a missing
 * bundle fails that initialization.
 */
class EditorMessages {

	/**
	 * The resource bundle name.
	 */
	private static final String BUNDLE_NAME = "com.xj.miremex.views.fulljava.JavaEditorMessages";//$NON-NLS-1$

	/**
	 * The resource bundle.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Prevents instances being created.
	 */
	private EditorMessages() {}

	/**
	 * Returns the string corresponding to the given key.
	 *
	 * @param key the bundle key
	 * @return the corresponding message string
	 */
	public static String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' rather than an exception, so
			// untranslated text is visible in the UI.
			return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
		}
	}
}
