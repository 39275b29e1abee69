package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * The languages the user interface can be shown in, as the preferences offer them, and the
 * choice of one for the next start: the default one (English) and those its texts are translated
 * to. The choice is kept as {@code osgi.nl} in the {@code config.ini} of the configuration area,
 * which the framework reads when it starts.
 */
final class LanguageSupport {

    private static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$
    private static final String LANGUAGE_PROPERTY = "osgi.nl"; //$NON-NLS-1$

    private LanguageSupport() {
    }

    /**
     * The languages, the default one first.
     */
    static Locale[] getLocales() {
        List<Locale> locales = LocaleHelper.getSupportedLocales();
        locales.remove(Locale.ENGLISH);
        locales.add(0, Locale.ENGLISH);
        return locales.toArray(new Locale[locales.size()]);
    }

    /**
     * The language's name in that language.
     */
    static String getDisplayName(Locale locale) {
        return LocaleHelper.getDisplayName(locale);
    }

    /**
     * Makes the language the one of the next start; it is logged when the configuration cannot
     * be written.
     *
     * @param language the language code, e.g. "de"
     */
    static void setLanguage(String language) {
        Location configuration = Platform.getConfigurationLocation();
        if (configuration == null || configuration.isReadOnly() || configuration.getURL() == null) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "The configuration area cannot be written; the language stays " //$NON-NLS-1$
                    + System.getProperty(LANGUAGE_PROPERTY));
            return;
        }
        try {
            File folder = new File(configuration.getURL().toURI());
            File ini = new File(folder, CONFIG_INI);
            Properties properties = new Properties();
            if (ini.exists()) {
                InputStream in = new FileInputStream(ini);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
            properties.setProperty(LANGUAGE_PROPERTY, language);
            folder.mkdirs();
            OutputStream out = new FileOutputStream(ini);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (URISyntaxException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (IllegalArgumentException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
