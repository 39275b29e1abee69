/*
 * Computes the MD5 digest of a file's bytes as hex text and keeps it in the preferences plugin
 * under the key "OpenModelsMD5Hash" followed by the model's file name. computeMd5 logs any failure
 * and returns null, and storeModelMd5 turns that null into an empty string, the same value
 * clearModelMd5 writes. Both store and clear save the preferences immediately.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class FileMd5Utils {
	public static String computeMd5(final String fileName) {
		String md5 = null;
		DigestInputStream md5DigestStream = null;
		try {
			FileInputStream is = new FileInputStream(new File(fileName));
			MessageDigest md = MessageDigest.getInstance("MD5");
			md5DigestStream = new DigestInputStream(is, md);
			byte[] buffer = new byte[8192];
			while (md5DigestStream.read(buffer) != -1);
			// The 16-byte digest becomes 32 lowercase hex characters.
			md5 = new String(Hex.encodeHex(md.digest()));
		} catch (FileNotFoundException e) {
			// On any failure md5 stays null and that is what the method returns.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MD5: impossible to calculate md5 for specified file", e);
		} catch (NoSuchAlgorithmException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MD5: impossible to calculate md5 for specified file", e);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MD5: impossible to calculate md5 for specified file", e);
		} finally {
			try {
				if (md5DigestStream != null) {
					md5DigestStream.close();
				}
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MD5: impossible to close digest stream", e);
			}
		}
		return md5;
	}
	
	public static void storeModelMd5(final Model model) {
		String md5 = computeMd5(model.getFileName());
		// The key joins the prefix with the full file name, so each model file gets its own entry.
		MireMexPreferencesPlugin.getDefault().getPluginPreferences().setValue("OpenModelsMD5Hash" + model.getFileName(), md5 == null ? "" : md5);
		MireMexPreferencesPlugin.getDefault().savePluginPreferences();
	}
	
	public static void clearModelMd5(final Model model) {
		MireMexPreferencesPlugin.getDefault().getPluginPreferences().setValue("OpenModelsMD5Hash" + model.getFileName(), "");
		MireMexPreferencesPlugin.getDefault().savePluginPreferences();
	}
}
