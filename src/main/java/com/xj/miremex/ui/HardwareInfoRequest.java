package com.xj.miremex.ui;

/**
 * A request to the licence dongle: it carries this computer's hardware information, and the dongle
 * answers with the client key that the later requests of this session are made with.
 */
public class HardwareInfoRequest {

	private byte[] hardwareInfo;
	private byte[] key;

	public void setHardwareInfo(final byte[] hardwareInfo) {
		this.hardwareInfo = hardwareInfo;
	}

	/**
	 * The client key the dongle answered with, or null before it answered.
	 */
	public byte[] getKey() {
		return key;
	}
}
