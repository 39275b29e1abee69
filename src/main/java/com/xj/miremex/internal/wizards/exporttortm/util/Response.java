/*
 * Base shape of every server reply: Gson fills status, code and description from the JSON, then
 * RTMClient.parseJson stores the raw text. isOK is true only when status is exactly "OK".
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

public class Response {
	public static final int UNDEFINED_INT = -2147483647;
    public static final String OK = "OK";
    public static final String FAILED = "Failed";

    /**
     * Package-private so that parseJson can set it.
     */
    String originalJSONText;
    private String status;
    private String code;
    private String description;
    
    public boolean isOK() {
        return OK.equals(status);
    }
    
    
    public String getOriginalJSONText() {
        return originalJSONText;
    }
    public String getStatus() {
        return status;
    }
    public String getCode() {
        return code;
    }
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Status [status=" + status
                + ((code == null && description == null)
                        ? ("")
                        : (", code=" + code + ", description=" + description)
                        )
                + "]";
    }
    
    
}
