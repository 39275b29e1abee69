package com.xj.miremex.lm;

import java.util.Date;

/**
 * The content of a licence: when it was issued, until when it holds, and the licence data it
 * carries as extra.
 */
public class LicenseContent {

    private Date issued;
    private Date notAfter;
    private Object extra;

    public Date getIssued() {
        return issued;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setIssued(Date issued) {
        this.issued = issued;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
