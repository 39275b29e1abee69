/*
 * Upload reply that carries an UploadResultData; toString prints it only when the status is OK.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

public class UploadResult extends Response {
	private UploadResultData data;

	public UploadResultData getData() {
		return data;
	}
	
    @Override
    public String toString() {
        return "UploadResult: " + (isOK() ? data : super.toString());
    }
	
}
