/*
 * Progress-monitor task that passes its two constructor strings to LicenseManager.requestKey and
 * keeps the text of the returned key for getLicense.
 */
package com.miremex.internal.application.licenseserver;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class LicenseFetchTask implements IRunnableWithProgress {

    private String key;
    private String password;

    private String license;

    public LicenseFetchTask(String key, String password) {
        this.key = key;
        this.password = password;
    }

    public void run(IProgressMonitor pm) throws InvocationTargetException {
        try {
            Key k;
            k = LicenseManager.getInstance().requestKey(key, password);
            license = k.getKey();
        } catch (Exception e) {
            // Wrapping every failure lets the JFace progress runner rethrow it to whoever started
            // the operation.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Stays null until run has completed without an exception.
     */
    public String getLicense() {
        return license;
    }
}
