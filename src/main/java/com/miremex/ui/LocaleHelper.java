package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.Bundle;

/**
 * The languages that an exported model can be shown in besides the default one: those the user
 * interface's texts are translated to (a UiMessages_<i>locale</i>.properties beside
 * UiMessages.properties).
 */
public final class LocaleHelper {

	private static final String MESSAGES_FOLDER = "com/miremex/ui"; //$NON-NLS-1$
	private static final String MESSAGES_PREFIX = "UiMessages_"; //$NON-NLS-1$
	private static final String MESSAGES_SUFFIX = ".properties"; //$NON-NLS-1$

	private LocaleHelper() {
	}

	/**
	 * The translated languages, in the order the bundle lists them; none when the bundle is not
	 * running.
	 */
	public static List<Locale> getSupportedLocales() {
		List<Locale> locales = new ArrayList<Locale>();
		MireMexUIPlugin plugin = MireMexUIPlugin.getDefault();
		Bundle bundle = plugin == null ? null : plugin.getBundle();
		if (bundle == null) {
			return locales;
		}
		Enumeration<URL> entries = bundle.findEntries(MESSAGES_FOLDER, MESSAGES_PREFIX + "*" + MESSAGES_SUFFIX, false); //$NON-NLS-1$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			String tag = name.substring(MESSAGES_PREFIX.length(), name.length() - MESSAGES_SUFFIX.length());
			Locale locale = Locale.forLanguageTag(tag.replace('_', '-'));
			if (!locale.getLanguage().isEmpty() && !locales.contains(locale)) {
				locales.add(locale);
			}
		}
		return locales;
	}

	/**
	 * The language's name in that language, e.g. "Deutsch" for German.
	 */
	public static String getDisplayName(Locale locale) {
		return locale.getDisplayName(locale);
	}
}
