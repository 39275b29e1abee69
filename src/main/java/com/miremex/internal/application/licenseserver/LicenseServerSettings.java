/*
 * Gathers the constants for license requests: query parameter names, header names, the user-agent
 * format, the server name and the three request paths. It also reads the server host and port from
 * the UI plugin's instance-scope preference node, with fallbacks when nothing is stored.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.ui.PreferenceKeys;

import org.eclipse.core.runtime.preferences.InstanceScope;

public class LicenseServerSettings {
	/**
	 * 24·60·60·1000 = 86,400,000, which fits in an int before it is widened to long.
	 */
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final String EMPTY_STRING = "";
	public static final int DEFAULT_PORT = 8443;
	
	public static final String LTYPE_PARAM = "ltype";
	public static final String HWI_PARAM = "hwi";
	public static final String DAYS_PARAM = "days";
	public static final String MESSAGE_PARAM = "message";
	public static final String USER_PARAM = "user";
	public static final String HOST_PARAM = "host";
	public static final String COMPUTER_PARAM = "computer";

	public static final String USER_AGENT_FORMAT = "MireMex/%s";
	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String SERVER_HEADER = "Server";
	public static final String SERVER_NAME = "TeamLicenseServer";

	public static String getLicensePath() {
		return "/GetLicense";
	}

	public static String getDropLicensePath() {
		return "/DropLicense";
	}

	public static String getLeaseLicensePath() {
		return "/LeaseLicense";
	}

	/**
	 * Returns the empty string when no host is stored, so callers receive "" rather than null.
	 */
	public static String getServerAddress() {
		return InstanceScope.INSTANCE.getNode("com.xj.miremex.ui")
				.get(PreferenceKeys.LICENSE_SERVER_HOST, EMPTY_STRING);
	}

	/**
	 * Falls back to 8443 when nothing is stored; Eclipse preferences also return this default when
	 * the stored text does not parse as an integer.
	 */
	public static int getServerPort() {
		return InstanceScope.INSTANCE.getNode("com.xj.miremex.ui")
				.getInt(PreferenceKeys.LICENSE_SERVER_PORT, DEFAULT_PORT);
	}
}
