/*
 * Reply whose data holds a list of strings; toString prints the list only when the status is OK.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

import java.util.Arrays;

public class StringArray extends Response {
    private String[] data;

    public String[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "StringArray: " + (isOK() ? Arrays.toString(data) : super.toString());
    }
    
    
    
}
