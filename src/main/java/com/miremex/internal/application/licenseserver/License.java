/*
 * Holds four license strings on top of the inherited error fields; msg is the only field with a
 * setter.
 */
package com.miremex.internal.application.licenseserver;

public class License extends Error {
	private String ldata;
	private String msg;
	private String mds;
	private String lli;

	public String getLdata() {
		return ldata;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMds() {
		return mds;
	}

	public String getLli() {
		return lli;
	}

	/**
	 * Builds the whole string itself instead of calling the parent, so msg never appears in the
	 * output.
	 */
	@Override
	public String toString() {
		return String.format("errno: %s, error: %s, ldata: %s, mds: %s, lli: %s",
				errno, error, ldata, mds, lli);
	}
}
