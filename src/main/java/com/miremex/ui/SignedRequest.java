package com.miremex.ui;

/**
 * A request to the licence dongle to sign a challenge with the issuer's key, made with the client
 * key of the session; the caller checks the signature with the issuer's public key, which proves
 * that a genuine dongle answered.
 */
public class SignedRequest {

	private final byte[] challenge;
	private byte[] clientKey;
	private byte[] signature;

	/**
	 * @param challenge the bytes to sign
	 */
	public SignedRequest(byte[] challenge) {
		this.challenge = challenge;
	}

	/**
	 * @param clientKey the client key of the session, as the dongle gave it
	 */
	public void setClientKey(byte[] clientKey) {
		this.clientKey = clientKey;
	}

	/**
	 * The dongle's signature of the challenge, or null before it answered.
	 */
	public byte[] getSignature() {
		return signature;
	}
}
