/*
 * Holds the url that Gson reads from the data of an upload reply.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

public class UploadResultData {
	private String url;

	public String getUrl() {
		return url;
	}
    @Override
    public String toString() {
        return "url=" + url;
    }
	
}
