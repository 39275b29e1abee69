package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.preferences.MireMexPreferences;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Holds a mode and an optional file, loaded from and saved to the MireMex preference store.
 */
public class PreferenceHolder {
	/**
	 * The mode values are stored as ints under the key MireMex.KT; changing a number changes how
	 * existing stored preferences load.
	 */
	public static final int MODE_AUTO = 0;
	public static final int MODE_FILE = 1;
	public static final int MODE_DISABLED = 2;
	public static final int MODE_IGNORED = 3;
	public static final int MODE_FOLDER = 4;

	public static final File NO_FILE = null;
	
	/**
	 * Static state shared by all callers; both fields are only meaningful together, since setMode
	 * clears the file for modes without one.
	 */
	private static File selectedFile = null;
	private static int mode = MODE_AUTO;
	
	private PreferenceHolder() {
	}

	/**
	 * 
	 * @return The selected file. Throws an IllegalStateException unless the mode is
	 * {@link PreferenceHolder#MODE_FILE} or {@link PreferenceHolder#MODE_FOLDER}.
	 */
	public static File getSelectedFile() {
		// Reading the file is only allowed in modes that keep one, so a null from here means the
		// stored path was never set, not that the mode ignores files.
		if (mode != MODE_FILE && mode != MODE_FOLDER) {
			throw new IllegalStateException(new PackedString(new long[] { 8652300176895494596L, 7237562842472392269L, -925971130531723434L, -7142446171270212355L }).toString());
		}
		return selectedFile;
	}

	/**
	 * Sets the selected file.
	 * @param f the file to use.
	 */
	public static void setSelectedFile(final File f) {
		PreferenceHolder.selectedFile = f;
	}


	/**
	 * 
	 * @param newMode A valid value among {@link PreferenceHolder#MODE_AUTO}, {@link PreferenceHolder#MODE_DISABLED}, {@link PreferenceHolder#MODE_FILE},
	 * {@link PreferenceHolder#MODE_IGNORED}, {@link PreferenceHolder#MODE_FOLDER}.
	 */
	public static void setMode(final int newMode) {
		if (newMode != MODE_FILE && newMode != MODE_DISABLED
				&& newMode != MODE_IGNORED && newMode != MODE_FOLDER
				&& newMode != MODE_AUTO) {
			throw new IllegalArgumentException(new PackedString(new long[] { 8505980680249070875L, -8907375618938527511L, -6389484029821290168L }).toString());
		}
		PreferenceHolder.mode = newMode;
		// Modes without a file drop any previous selection so a later save does not write a stale
		// path.
		if (newMode == MODE_DISABLED || newMode == MODE_AUTO || newMode == MODE_IGNORED) {
			selectedFile = NO_FILE;
		}
	}

	/**
	 * @return the current mode, one of the <code>MODE_</code> constants.
	 */
	public static int getMode() {
		return PreferenceHolder.mode;
	}
	
	/**
	 * Loads the mode and, for {@link PreferenceHolder#MODE_FILE} and {@link PreferenceHolder#MODE_FOLDER},
	 * the file from the preference store, falling back to the old preference store if the current one
	 * cannot be loaded. In {@link PreferenceHolder#MODE_AUTO} the values are taken from the plugin's preferences.
	 */
	public static final void loadPreferences() {
		// Reset first so a failed load or a missing key leaves the holder in MODE_AUTO with no
		// file.
		mode = MODE_AUTO;
		selectedFile = null;
		PreferenceStore p = MireMexPreferences.getPreferenceStore(LicenseManager.getWindowTitle());
		try {
			p.load();
			// PreferenceStore.getInt returns 0 for a missing key, which is MODE_AUTO, so an empty
			// store falls through to the plugin preferences.
			mode = p.getInt("MireMex.KT");
		} catch (IOException e) {
			// obsolete preferences file
			p = MireMexPreferences.getOldPreferenceStore(LicenseManager.getWindowTitle());
			try {
				p.load();
				mode = p.getInt("MireMex.KT");
			} catch (IOException e1) {
				// do nothing
			}
		}
		
		switch (mode) {
		case MODE_AUTO:
			loadFromPlugin();
			break;
		case MODE_FILE:
		case MODE_FOLDER: {
			// An absent key yields an empty string here, giving a File with an empty path rather
			// than null.
			final String fileName = p.getString("MireMex.KF");
			selectedFile = new File(fileName);
			break;
		}
		case MODE_IGNORED:
		case MODE_DISABLED:
			break;
		default:
			// Any stored number outside 0..4 makes loading fail instead of silently falling back.
			throw new IllegalArgumentException(new PackedString(new long[] { -4355407024035422821L, -3557845514048847507L, 3876178745746864333L, -4130966873101369564L, 7502250991555108848L, 6724103047449182401L, 5898151486760205035L }).toString());
		}
	}

	/**
	 * Loads the mode and, for {@link PreferenceHolder#MODE_FILE}, the file from the plugin's preference store.
	 */
	private static final void loadFromPlugin() {
		final IPreferenceStore store = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
		mode = store.getInt("MireMex.KT");
		// Unlike the store path, MODE_FOLDER read from the plugin store gets no file.
		if (mode == MODE_FILE) {
			String fileName = store.getString("MireMex.KF");
			selectedFile = new File(fileName);
		}
	}

	/**
	 * Saves the mode and, if a file is set, its path (empty unless the mode is {@link PreferenceHolder#MODE_FILE}
	 * or {@link PreferenceHolder#MODE_FOLDER}) into the preference store. Unless the mode is
	 * {@link PreferenceHolder#MODE_FOLDER}, the <code>MireMex.SUT</code> value is reset to its default.
	 */
	public static final void savePreferences() {
		final PreferenceStore p = MireMexPreferences.getPreferenceStore(LicenseManager.getWindowTitle());
		p.setValue("MireMex.KT", mode);
		// With no file the previous MireMex.KF value is left in the store unchanged.
		if (selectedFile != null) {
			p.setValue("MireMex.KF", (mode == PreferenceHolder.MODE_FILE || mode == PreferenceHolder.MODE_FOLDER) ? 
					selectedFile.getPath() : ""); //$NON-NLS-1$
		}
		// The MireMex.SUT value is kept only while in folder mode.
		if (mode != MODE_FOLDER) {
			p.setToDefault("MireMex.SUT");
		}
		try {
			p.save();
		} catch (IOException e) {
			// A failed save is only printed; in-memory values stay as set.
			e.printStackTrace();
		}
	}
}
