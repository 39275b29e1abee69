package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

/**
 * A request to the licence dongle for the licence it holds, made with the client key of the
 * session after the dongle proved itself with a {@link SignedRequest}; the dongle's answer is the
 * licence content.
 */
public class LicenseResponse {

	private final boolean mode;
	private byte[] clientKey;
	private LicenseContent content;

	/**
	 * @param mode which of the dongle's two kinds of licence answer is asked for
	 */
	public LicenseResponse(boolean mode) {
		this.mode = mode;
	}

	/**
	 * @param clientKey the client key of the session, as the dongle gave it
	 */
	public void setClientKey(byte[] clientKey) {
		this.clientKey = clientKey;
	}

	/**
	 * The licence content the dongle answered with, or null before it answered.
	 */
	public LicenseContent getContent() {
		return content;
	}
}
