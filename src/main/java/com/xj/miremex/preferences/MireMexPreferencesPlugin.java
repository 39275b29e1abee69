/*
 * Gives two shared views of the preferences kept under PLUGIN_ID: the deprecated Preferences
 * through a PreferenceForwarder, and an IPreferenceStore through a ScopedPreferenceStore on the
 * instance scope. Each view is made on its first request and then reused, and getDefault hands out
 * the one instance that holds them. Values are read and written through the store view, and
 * savePluginPreferences flushes through the forwarder.
 */
package com.xj.miremex.preferences;

import org.eclipse.core.internal.preferences.legacy.PreferenceForwarder;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

/**
 * The MireMex preferences, kept in the instance scope under the node com.xj.miremex.preferences.
 * Both views of them, the preference store and the plug-in preferences, read and write that node.
 */
@SuppressWarnings("deprecation")
public final class MireMexPreferencesPlugin {

    public static final String PLUGIN_ID = "com.xj.miremex.preferences"; //$NON-NLS-1$

    /**
     * Made when the class loads, so getDefault never returns null.
     */
    private static final MireMexPreferencesPlugin instance = new MireMexPreferencesPlugin();

    private Preferences pluginPreferences;
    private IPreferenceStore preferenceStore;

    private MireMexPreferencesPlugin() {
    }

    public static MireMexPreferencesPlugin getDefault() {
        return instance;
    }

    /**
     * Synchronized, so two threads asking at once still share one forwarder.
     */
    public synchronized Preferences getPluginPreferences() {
        if (pluginPreferences == null) {
            pluginPreferences = new PreferenceForwarder(this, PLUGIN_ID);
        }
        return pluginPreferences;
    }

    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
        }
        return preferenceStore;
    }

    /**
     * Writes the preferences to disk.
     */
    public void savePluginPreferences() {
        // The cast holds because getPluginPreferences only ever assigns a PreferenceForwarder.
        try {
            ((PreferenceForwarder) getPluginPreferences()).flush();
        } catch (BackingStoreException e) {
            // The failure is only logged, so callers go on unaware that nothing was written.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    public String getPreferenceValue(String key) {
        // A key never set gives the store's default rather than null.
        return getPreferenceStore().getString(key);
    }

    public void putPreferenceValue(String key, String value) {
        getPreferenceStore().setValue(key, value);
    }
}
