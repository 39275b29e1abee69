/*
 * A Response holding one model's details; toString prints them only when isOK() holds.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

public class ModelInfo extends Response {
	private ModelInfoData data;

	public ModelInfoData getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return "ModelInfo: " + (isOK() ? data : super.toString());
	}
}
