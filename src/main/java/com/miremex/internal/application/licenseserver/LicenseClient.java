/*
 * Static helpers that post one request to the license server and turn its JSON reply into a model
 * object. Each method reads the server address, port and a request path from
 * LicenseServerSettings. It builds query parameters that start with ltype, sends them through
 * LicenseServerClient.postLicenseRequest, and parses the returned string with Gson into License,
 * Error or Key. No state is kept between calls.
 */
package com.miremex.internal.application.licenseserver;

import com.google.gson.GsonBuilder;
import com.miremex.ui.UrlQueryBuilder;

public class LicenseClient {
    /**
     * Sent as the "days" parameter of every key request made by requestKey.
     */
    private final static int TRIAL_DAYS = 180;

    public final static String EMPTY_JSON = "{}";

    public static License requestLicense(long ltype, String hwi, String message, String computer, String user) {
        String json = LicenseServerClient.postLicenseRequest(LicenseServerSettings.getServerAddress(),
                LicenseServerSettings.getServerPort(),
                LicenseServerSettings.getLicensePath(),
                new UrlQueryBuilder("ltype", ltype)
                        .addParam("hwi", hwi)
                        .addParam("message", message)
                        .addParam("computer", computer)
                        .addParam("user", user));
        // Gson returns null for a null reply string, so callers must check the result for null as
        // well as for an error number.
        return new GsonBuilder()
                .create()
                .fromJson(json, License.class);
    }

    /**
     * Posts to the drop-license path with only ltype and hwi, and parses the reply as Error rather
     * than License.
     */
    public static Error requestErrorInfo(long ltype, String hwi) {
        String json = LicenseServerClient.postLicenseRequest(LicenseServerSettings.getServerAddress(),
                LicenseServerSettings.getServerPort(),
                LicenseServerSettings.getDropLicensePath(),
                new UrlQueryBuilder("ltype", ltype)
                        .addParam("hwi", hwi));
        return new GsonBuilder()
                .create()
                .fromJson(json, Error.class);
    }

    public static Key requestKey(long ltype,
                                 String hwi,
                                 String computer,
                                 String user) {
        String json =
                LicenseServerClient.postLicenseRequest(LicenseServerSettings.getServerAddress(),
                        LicenseServerSettings.getServerPort(),
                        LicenseServerSettings.getLeaseLicensePath(),
                        new UrlQueryBuilder("ltype", ltype)
                                .addParam("hwi", hwi)
                                .addParam("days", TRIAL_DAYS)
                                .addParam("computer", computer)
                                .addParam("user", user));
        return new GsonBuilder()
                .create()
                .fromJson(json, Key.class);
    }
}
