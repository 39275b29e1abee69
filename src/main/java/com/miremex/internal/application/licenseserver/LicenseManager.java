/*
 * Singleton that fetches the current License from the license server, keeps it and rechecks it
 * periodically. getLicense or refreshLicense call scheduleNextCheck, which runs requestLicense to
 * get a license and a check interval and then sets nextCheckTime. Once a license is held, one
 * daemon LicenseRefreshThread waits under the manager's monitor until nextCheckTime and repeats
 * the check. When a recheck fails, the thread maps the root cause to a message and shows an error
 * dialog on the SWT display thread; the chosen button schedules a retry, opens the license wizard,
 * or offers to save models before a reflective call. The synchronized methods share license,
 * retryCount, nextCheckTime and refreshThread with that thread.
 */
package com.miremex.internal.application.licenseserver;

import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ExportWizardDialog;
import com.miremex.ui.LicenseWizard;
import com.miremex.ui.Messages2;
import com.miremex.ui.PackedString;
import com.miremex.ui.PublicKeyProvider;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class LicenseManager {

    /**
     * Returned as the interval while a retryable error is within MAX_RETRIES, or when lli is not a
     * number; computeNextCheckTime turns 15 into 7000 ms because the halving is integer division.
     */
    private static final long SHORT_CHECK_INTERVAL = 15;
    /**
     * Used after the user picks Retry; 2 / 2 * 1000 gives 1000 ms, so the next check follows about
     * a second later.
     */
    private static final long LONG_CHECK_INTERVAL = 2;

    /**
     * An errno equal to this value lets requestLicense return a short interval instead of
     * throwing, up to MAX_RETRIES times in a row.
     */
    private static final int TRIAL_ERROR_CODE = 504;
    private static final int MAX_RETRIES = 2;
    /**
     * Counts consecutive retryable errors; set back to 0 by a successful reply and by reset().
     */
    private int retryCount;

    /**
     * Absolute time at which the refresh thread runs its next check; any value at or before now,
     * such as the initial -1, makes it check without waiting.
     */
    private long nextCheckTime = -1; // Date.getTime() uses milliseconds
    private static LicenseManager instance;

    /**
     * Latest valid license; null until the first successful request, and cleared again when the
     * refresh thread exits.
     */
    private License license;

    private String hostName;
    private String userName;

    /**
     * At most one refresh thread runs at a time: it is started only while this is null, and the
     * thread sets it back to null when it stops.
     */
    private LicenseRefreshThread refreshThread;

    protected LicenseManager() {
    }

    /**
     * Class-level synchronization ensures a single instance is created. The host name falls back
     * to "UNSPECIFIED" when the local host cannot be resolved, and the user name comes from the
     * user.name system property.
     */
    public synchronized static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
            instance.hostName = "UNSPECIFIED";
            instance.userName = System.getProperty("user.name");

            try {
                instance.hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException ignored) {
                // go with default "UNSPECIFIED"
            }
        }
        return instance;
    }

    /**
     * Shows a warning that lists the models and returns the index of the pressed button, in
     * DIALOG_BUTTONS order. The dialog runs synchronously on the display thread, and the
     * one-element array carries the result out of the Runnable.
     */
    private static int confirmUnsavedModels(final Collection<Model> models) {
        final int[] result = new int[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                String format = DialogMessages.unsavedModelsFormat;
                String models_groupped = "";
                for (Model model : models) {
                    // Puts each name on its own line; models A and B give "\n\rA\n\rB".
                    models_groupped = models_groupped + "\n\r" + model.getName();
                }
                Shell shell = null;
                MessageDialog expireDialog  = new MessageDialog(shell,
                        DialogMessages.unsavedModelsTitle,
                        null,
                        String.format(format, models_groupped),
                        MessageDialog.WARNING,
                        DIALOG_BUTTONS,
                        0);
                result[0] = expireDialog.open();
            }
        });
        return result[0];
    }

    /*
     * Prompt saving unsaved models.
     *
     * Param and return values:
     * All opened models aren't saved in the running Miremex-instance, save the modified models
     * returns 0, not saving the modified models returns 1.
     * Refer to the SWT dialog.
     */
    private static int promptSaveModels(Collection<Model> models) {
        // Only dirty models are offered for saving.
        Collection<Model> unsavedModelsBeforeRelicense = new ArrayList<Model>();
        for (Model model : models) {
            if (model.isDirty()) {
                unsavedModelsBeforeRelicense.add(model);
            }
        }
        // With no dirty models no dialog opens and the result stays 1, the same value as choosing
        // not to save.
        int result = 1;
        if (unsavedModelsBeforeRelicense.size() > 0) {
            result = confirmUnsavedModels(unsavedModelsBeforeRelicense);
        }
        if (result == 0) {
            // On 0 each dirty model is saved in turn before returning.
            for (Model model : unsavedModelsBeforeRelicense) {
                SaveAction.save(model);
            }
            return result;
        }
        return result;
    }

    /**
     * Follows getCause until it is null, so an exception wrapped several times is classified by
     * its innermost cause.
     */
    private Throwable getRootCause(Throwable e) {
        Throwable rootCause = e;
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

    /*
     * Open the license wizard; if it returns 1 or was finished, call the packed static method with 0.
    */
    private void openLicenseWizard() {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                final LicenseWizard wizard = new LicenseWizard();
                wizard.setSurveyEnabled(true);
                // Returning null from getParentShell opens the wizard dialog without a parent
                // window.
                ExportWizardDialog exportWizardDialog = new ExportWizardDialog(null, wizard) {
                    @Override
                    protected Shell getParentShell() {
                        return null;
                    }
                };
                int exportResult = exportWizardDialog.open();
                if (exportResult == 1 || wizard.isFinished()) {
                    try {
                        Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L
                        }).toString()).
                                getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class).invoke(null, 0);
                    } catch (Throwable t) {
                        // A failure of the reflective call is rethrown unchecked out of the
                        // display runnable rather than only logged.
                        throw new IllegalStateException(t);
                    }
                }
            }
        });
    }

    /**
     * Uses the given message, otherwise the throwable's message, otherwise its toString. Returns
     * the pressed button index: ACTION_RETRY (0), ACTION_LICENSE_WIZARD (1) or 2 for the
     * save-models button.
     */
    private int showErrorDialog(final Throwable e, final String message) {
        final int[] result = new int[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog errorDialog = new MessageDialog(null,
                        "MireMex", //$NON-NLS-1$
                        null,
                        message == null ? (e.getMessage() != null ? e.getMessage() : e.toString()) : message,
                        MessageDialog.ERROR,
                        new String[]{ DialogMessages.retryButton,
                                DialogMessages.licenseWizardButton,
                                DialogMessages.saveModelsButton },
                        0);
                result[0] = errorDialog.open();
            }
        });
        return result[0];
    }

    /**
     * For an lli of 3600, 3600 / 2 * 1000 gives 1,800,000 ms, so the check comes 30 minutes later;
     * dividing first drops the half second of odd values.
     */
    private long computeNextCheckTime(long checkInterval) {
        // half of the interval, taken as seconds, from now
        return System.currentTimeMillis() + checkInterval / 2 * 1000;
    }

    /**
     * Clearing license makes the next getLicense call request again. The interrupted thread also
     * clears license and refreshThread itself once it next checks its interrupt state or waits.
     */
    public synchronized void reset() {
        license = null;
        retryCount = 0;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    /**
     * These values match the button order built in showErrorDialog.
     */
    public static final int ACTION_RETRY = 0;
    public static final int ACTION_LICENSE_WIZARD = 1;
    /**
     * This order fixes what confirmUnsavedModels returns: 0 to save and 1 not to save.
     */
    public final static String[] DIALOG_BUTTONS = new String[] {
        ActionLabels.save, ActionLabels.dontSave};

    /**
     * The unsynchronized first check lets callers read an existing license without locking; only a
     * null license takes the lock and triggers a request, whose exceptions reach the caller.
     */
    public License getLicense() {
        if (license == null) {
            synchronized (this) {
                scheduleNextCheck();
                // Starts the refresh thread only after a license was obtained and only if none is
                // running.
                if (license != null && refreshThread == null) {
                    refreshThread = new LicenseRefreshThread();
                    refreshThread.start();
                }
            }
        }

        return license;
    }

    /*
     * Fetching secret key uses internal id of license-type.
     */
    public synchronized Key requestKey(String userName, String userMail) throws Exception {
        License license = null;
        final HIA hi = HIA.getInstance();
        if(hi == null) {
            throw new Exception("hwinfo: Unexpected null reply received"); //$NON-NLS-1$
        }
        byte[] bytes = hi.getHostInfo();
        Key key = LicenseClient.requestKey(
                getProductDuration(com.xj.miremex.ui.LicenseManager.getProductType()),
                DatatypeConverter.printHexBinary(bytes),
                userName,
                userMail);
        if(key == null || key.hasErrno()) {
            throw new Exception(key == null
                    ? "license: Unexpected null reply received" //$NON-NLS-1$
                            : String.format("%s: %s", key.getErrno(), key.getError())); //$NON-NLS-1$
        }
        return key;
    }

    /**
     * Like getLicense, but requests even when a license is already held; exceptions from the
     * request reach the caller.
     */
    public synchronized License refreshLicense() {
        /*
         * propagate[exceptions]-2-the-callers
         */
        scheduleNextCheck();
        if (license != null && refreshThread == null) {
            refreshThread = new LicenseRefreshThread();
            refreshThread.start();
        }
        return license;
    }

    /**
     * If requestLicense throws, nextCheckTime keeps its old value.
     */
    private synchronized void scheduleNextCheck() {
        long checkInterval = requestLicense();
        nextCheckTime = computeNextCheckTime(checkInterval);
    }

    /**
     * @param challengeBuffer
     * @return Verified signature
     */
    public synchronized byte[] verifySignedResponse(byte[] challengeBuffer) {
        try {
            License license = null;
            final HIA hi = HIA.getInstance();
            if(hi == null) {
                throw new Exception("hwinfo: Unexpected null reply received"); //$NON-NLS-1$
            }
            byte[] bytes = hi.getHostInfo();
            license = LicenseClient.requestLicense(
                    getProductDuration(com.xj.miremex.ui.LicenseManager.getProductType()),
                    DatatypeConverter.printHexBinary(bytes),
                    DatatypeConverter.printHexBinary(challengeBuffer),
                    hostName,
                    userName);
            if(license == null || license.hasErrno()) {
                throw new Exception(license == null
                        ? "license: Unexpected null reply received" //$NON-NLS-1$
                        : String.format("%s: %s", license.getErrno(), license.getError())); //$NON-NLS-1$
            }
            String mds = license.getMds();
            if (mds == null || "".equals(mds)) { //$NON-NLS-1$
                throw new Exception (new PackedString(
                        new long[] {
                                -5571480387105566096L,

                                -134190718694856357L,

                                -760906591285061394L,

                                4561655504103821603L
                        }).toString());
            }
            // A non-hex mds makes parseHexBinary throw, which reaches the caller.
            byte[] signatureBuffer = DatatypeConverter.parseHexBinary(mds);

            Signature signature = Signature.getInstance(new PackedString(
                    new long[] {
                            -3324808917914538811L,

                            -3115036010294539395L,

                            4790671793363594163L
                    }).toString());
            PublicKey publicKey = PublicKeyProvider.getPublicKey();
            if (null != publicKey) {
                signature.initVerify(publicKey);
                signature.update(challengeBuffer);
                boolean ok = signature.verify(signatureBuffer);
                if(!ok) {
                    throw new Exception(new PackedString(
                            new long[] {
                                    -5571480387105566096L,

                                    -134190718694856357L,

                                    -760906591285061394L,

                                    4561655504103821603L
                            }).toString());
                }
            }
            return signatureBuffer;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a fresh 40-digit random decimal string as the message. On success it stores the
     * license, clears retryCount and returns lli as the check interval in seconds; on failure it
     * throws through sneakyThrow.
     */
    private synchronized long requestLicense() {
        try {
            License license = null;
            final HIA hi = HIA.getInstance();
            if(hi == null) {
                throw new Exception("hwinfo: Unexpected null reply received"); //$NON-NLS-1$
            }
            byte[] bytes = hi.getHostInfo();
            StringBuilder buf = new StringBuilder();
            Random r = new SecureRandom();
            final int len = 40;
            for (int i = 0; i < len; i++) {
                buf.append(r.nextInt(10));
            }
            String msg = buf.toString();
            license = LicenseClient.requestLicense(
                    getProductDuration(com.xj.miremex.ui.LicenseManager.getProductType()),
                    DatatypeConverter.printHexBinary(bytes),
                    msg, hostName, userName);
            if(license == null || license.hasErrno()) {
                // With errno "504": the first failure makes retryCount 1 and returns 15, the
                // second makes it 2 and returns 15, and the third throws. The previous license
                // stays in place during these retries.
                if (license != null && isRetryableError(license) && retryCount < MAX_RETRIES) {
                    retryCount++;
                    return SHORT_CHECK_INTERVAL;
                }
                throw new Exception(license == null
                        ? "license: Unexpected null reply received" //$NON-NLS-1$
                        : String.format("%s: %s", license.getErrno(), license.getError())); //$NON-NLS-1$
            }
            // Keeps the message that was sent with the license issued for it.
            license.setMsg(msg);
            this.license = license;
            retryCount = 0;
            try {
                // Long.parseLong throws NumberFormatException for a null or non-numeric lli, which
                // is logged and replaced by SHORT_CHECK_INTERVAL instead of failing the check.
                return Long.parseLong(license.getLli());
            } catch (NumberFormatException e){
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                return SHORT_CHECK_INTERVAL;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Maps the product type to the ltype sent to the server: 74 gives 4 and 1232 gives 512. Any
     * other type throws, so every request for it fails.
     */
    private long getProductDuration(int productType) {
        switch (productType) {
            case 74:
                return 4;
            case 1232:
                return 512;
            default:
                throw new IllegalArgumentException("Unsupported product type!");
        }
    }

    /**
     * A null or non-numeric errno makes parseInt throw, and the error then counts as not
     * retryable.
     */
    private boolean isRetryableError(License license) {
        boolean retryable = false;
        try {
            retryable = TRIAL_ERROR_CODE == Integer.parseInt(license.getErrno());
        } catch (NumberFormatException ignored) {
        }

        return retryable;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Daemon thread, so it does not keep the JVM alive. It loops: it waits until nextCheckTime,
     * requests again and, on failure, asks the user what to do.
     */
    private class LicenseRefreshThread extends Thread {

        private LicenseRefreshThread() {
            super();
            setDaemon(true);
        }

        /**
         * Called only while holding the manager's monitor; afterwards the next getLicense call
         * requests again and starts a new thread.
         */
        private void resetLicense() {
            license = null;
            refreshThread = null;
        }

        @Override
        public void run() {
            while (true) {
                synchronized (LicenseManager.this) {
                    // Catches an interrupt that arrived while the thread was outside wait, for
                    // example during a request or a dialog, including the case where no wait is
                    // needed.
                    if (isInterrupted()) {
                        resetLicense();
                        return;
                    }
                    // wait releases the monitor so the synchronized methods can run meanwhile;
                    // recomputing after each wake-up handles early returns and a changed
                    // nextCheckTime.
                    long waitInterval = nextCheckTime - System.currentTimeMillis();
                    while (waitInterval > 0) {
                        try {
                            LicenseManager.this.wait(waitInterval);
                            waitInterval = nextCheckTime - System.currentTimeMillis();
                        } catch (InterruptedException ignored) {
                            resetLicense();
                            return;
                        }
                    }
                }

                try {
                    // Runs outside the monitor block but is synchronized itself, so it still
                    // excludes other callers while requesting.
                    scheduleNextCheck();
                } catch (Throwable e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    Throwable rootCause = getRootCause(e);

                    // The specific IOException subtypes are tested before the general IOException
                    // branch, which would match them too. Any other cause leaves message null, so
                    // the dialog shows the exception's own text.
                    String message = null;
                    if (rootCause instanceof UnknownHostException) {
                        message = String.format(Messages2.unknownHostError, rootCause.getMessage());
                    } else if (rootCause instanceof MalformedJsonException) {
                        message = Messages2.malformedReplyError;
                    } else if (rootCause instanceof SocketTimeoutException) {
                        message = Messages2.timeoutError;
                    } else if (rootCause instanceof GeneralSecurityException ||
                            rootCause instanceof ConnectException) {
                        message = Messages2.connectionError;
                    } else if (rootCause instanceof NoRouteToHostException) {
                        message = Messages2.noRouteError;
                    } else if (rootCause instanceof IOException) {
                        message = Messages2.ioError;
                    } else if (rootCause instanceof NullPointerException) {
                        message = Messages2.internalError;
                    }

                    // Only Retry moves nextCheckTime. After the other choices it is still in the
                    // past, so the loop checks again at once.
                    int action = LicenseManager.this.showErrorDialog(rootCause, message);
                    if (action == ACTION_RETRY) {
                        nextCheckTime = computeNextCheckTime(LONG_CHECK_INTERVAL);
                    } else if (action == ACTION_LICENSE_WIZARD) {
                        LicenseManager.this.openLicenseWizard();
                    } else if (action == 2)  {
                        // Pending changes are applied before the workspace models are collected
                        // and checked for unsaved state.
                        ActionUtilities.applyChanges();
                        Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
                        int result = promptSaveModels(models);
                        // When the user does not save, or no model was dirty, autosave data is
                        // deleted for every workspace model, not only the dirty ones.
                        if (result == 1) {
                            for (Model model : models) {
                                SaveAction.deleteAutosave(model);
                            }
                        }
                        // The same reflective static call with 0 as in openLicenseWizard; here a
                        // failure is only logged and the loop goes on.
                        try {
                            Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L
                            }).toString()).
                                    getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class).invoke(null, 0);
                        } catch (Throwable t) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                        }
                    }
                }
            }
        }
    }
}
