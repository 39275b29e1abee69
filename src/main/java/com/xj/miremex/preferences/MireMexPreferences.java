package com.xj.miremex.preferences;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The preferences of MireMex: those of the plug-in, and the stores kept for the user across
 * workspaces and running instances, one file per store in the folder ".miremex" of the user's
 * home. Earlier versions kept each store in a file of its own name in the home folder itself.
 */
@SuppressWarnings("deprecation")
public final class MireMexPreferences {

    private static final String FOLDER_NAME = ".miremex"; //$NON-NLS-1$
    private static final String FILE_EXTENSION = ".prefs"; //$NON-NLS-1$

    private MireMexPreferences() {
    }

    /**
     * @return the preferences of the MireMex plug-in
     */
    public static Preferences getPluginPreferences() {
        return MireMexPreferencesPlugin.getDefault().getPluginPreferences();
    }

    /**
     * The store of the given name. It is not loaded yet: {@code load()} reads it, and fails while
     * its file does not exist.
     *
     * @param name the name of the store, such as the product's window title
     */
    public static PreferenceStore getPreferenceStore(String name) {
        File folder = new File(System.getProperty("user.home"), FOLDER_NAME); //$NON-NLS-1$
        // The folder is made now, so that saving the store does not fail for want of it.
        folder.mkdirs();
        return new PreferenceStore(new File(folder, name + FILE_EXTENSION).getPath());
    }

    /**
     * The store of the given name where earlier versions kept it, to read what they saved. It is
     * not loaded yet.
     *
     * @param name the name of the store
     */
    public static PreferenceStore getOldPreferenceStore(String name) {
        return new PreferenceStore(new File(System.getProperty("user.home"), name).getPath()); //$NON-NLS-1$
    }
}
