/*
 * Holds completion-wide string constants, a static name-to-flag preference map, and a key mask
 * derived from the code completion shortcut preference. A static initializer computes the mask
 * once when the class loads and then registers a listener on the preference store, so each later
 * change to the shortcut key recomputes the mask. The map is filled by putPref and read through
 * isPrefEnabled or getPrefVal.
 */
package com.xj.miremex.completion;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.PreferenceKeys;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;

public final class CompletionConstants {

	// completion preference flags by name
	private static Map<String, Boolean> prefs = new HashMap<String, Boolean>();
	// our custom proposal mode
	public static final String OVERLOADED_METHODS_PROPOSAL_MODE = "Overloaded methods proposal mode";
	// custom proposal mode session
	public static final String CODE_COMPLETION_SESSION = "Code completion session";
	// methods union string
	public static final String OVERLOADED_METHODS_UNION = "(...)";
	public static final String GENERIC_LEFT_BRACKET = "<";
	public static final String LEFT_CURLY_BRACKET = "(";
	// key mask parsed from the custom code completion preferences
	public static int CODE_COMPLETION_KEY_MASK = 0;

	private static Preferences.IPropertyChangeListener propertyChangeListener = new Preferences.IPropertyChangeListener() {

		public void propertyChange(Preferences.PropertyChangeEvent event) {
			if (event.getProperty().equals(PreferenceKeys.CODE_COMPLETION_SHORTCUT)) {
				updateCompletionKeyMask();
			}
		}
	};

	static {
		updateCompletionKeyMask();
		MireMexPreferencesPlugin.getDefault().getPluginPreferences()
				.addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Parses the stored shortcut into a KeyStroke and sets the mask to its modifier bits plus its
	 * natural key. If parsing fails, the error is logged and the previous mask is kept, which is 0
	 * before the first success.
	 */
	private static void updateCompletionKeyMask() {
		KeyStroke keyStroke = null;
		try {
			keyStroke = KeyStroke.getInstance(MireMexPreferencesPlugin.getDefault().getPluginPreferences()
					.getString(PreferenceKeys.CODE_COMPLETION_SHORTCUT));
		} catch (ParseException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while trying to initialise code completion shortcut", e);
		}
		if (keyStroke != null) {
			CODE_COMPLETION_KEY_MASK = keyStroke.getModifierKeys() + keyStroke.getNaturalKey();
		}
	}

	public static Boolean putPref(String key, Boolean value) {
		return prefs.put(key, value);
	}

	/**
	 * Unlike getPrefVal, returns false instead of null for a key that was never put.
	 */
	public static Boolean isPrefEnabled(String key) {
		Boolean val = prefs.get(key);
		return prefs.get(key) != null ? val.booleanValue() : false;
	}

	public static Boolean getPrefVal(String key) {
		return prefs.get(key);
	}

	private CompletionConstants() {
	}
}
