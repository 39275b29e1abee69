/*
 * Drives a three-page wizard that takes a license file path, reads a leading 4-byte step value
 * from the file, then feeds the rest of the file to the dongle protocol and shows the outcome. The
 * work happens during page changes. getNextPage runs validateLicenseFile when leaving the file
 * page and runDongleCheck when leaving the device page. Each returns the page to show, and returns
 * the current page to keep the user there after an error. The inner loader runs in the container's
 * progress context and stores the dongle information text, which runDongleCheck reads after the
 * run.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.dongle.utils.DongleInfo;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class LicenseWizard2 extends Wizard {

    private TextWizardPage filePage;

    private ContentWizardPage devicePage;

    private MessageWizardPage resultPage;

    public LicenseWizard2() {
        super();
        // Needed because runDongleCheck calls getContainer().run, which shows progress while the
        // loader works.
        setNeedsProgressMonitor(true);
        setWindowTitle(UiMessages.LICENSE_WIZARD_TITLE);
    }

    public void addPages() {
        filePage = new TextWizardPage();
        addPage(filePage);
        devicePage = new ContentWizardPage();
        addPage(devicePage);
        resultPage = new MessageWizardPage();
        addPage(resultPage);
    }

    /**
     * Validation and the dongle run are side effects of asking for the next page, so they run
     * again each time the user presses Next from those pages.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == filePage) {
            return validateLicenseFile();
        } else if (page == devicePage) {
            return runDongleCheck();
        }
        return super.getNextPage(page);
    }

    /**
     * Finish is offered only once the result page is showing; performFinish has nothing left to do
     * and just lets the wizard close.
     */
    public boolean canFinish() {
        if (getContainer().getCurrentPage() == resultPage)
            return true;
        return false;
    }

    public boolean performFinish() {
        return true;
    }

    /**
     * Reads the step from the license file specified in
     * {@link LicenseWizard2#filePage} and passes it to {@link LicenseWizard2#devicePage}.
     * @return {@link LicenseWizard2#devicePage}, or
     *         {@link LicenseWizard2#filePage} in case of an error.
     */
    private IWizardPage validateLicenseFile() {
        final String path = filePage.getValue();
        // Clears any earlier error so that the check in the return statement reflects only this
        // attempt.
        filePage.setErrorMessage(null);

        // syncExec runs the block before this method continues, so any error message is already
        // set when the return statement picks the page.
        Display.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(new FileInputStream(new File(
                            path)));
                    // The first four bytes hold the step, which ByteConverter turns into an int;
                    // DongleInfoLoader reads past the same four bytes before handing the stream
                    // on.
                    byte[] srcSize = new byte[4];
                    dis.read(srcSize, 0, 4);
                    int step = ByteConverter.toInt(srcSize);
                    devicePage.setCurrentStep(step);
                } catch (FileNotFoundException e) {
                    filePage.setErrorMessage(messageOf(e));
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                } catch (IOException e) {
                    filePage.setErrorMessage(messageOf(e));
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                } finally {
                    if ( dis != null ) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        }
                    }
                }
            }
        });
        // A set error message keeps the user on the file page; otherwise the device page comes
        // next.
        return filePage.getErrorMessage() != null ? filePage : devicePage;
    }

    /**
     * Processes the selected license file with the dongle while showing
     * progress, then reads the dongle information.
     * @return {@link LicenseWizard2#devicePage} if no dongle device is present,
     *         otherwise {@link LicenseWizard2#resultPage}.
     */
    private IWizardPage runDongleCheck() {
        final String path = filePage.getValue();
        boolean fallback = false;
        DongleInfoLoader loader = null;

        try {
            loader = new DongleInfoLoader(path);
            // Runs the loader forked and not cancelable; its checked failures arrive wrapped in
            // InvocationTargetException.
            getContainer().run(true, false, loader);
        } catch (InvocationTargetException e1) {
            // Unwraps to the innermost cause, so the message compared below comes from the failing
            // layer rather than from a wrapper.
            Throwable ex = e1;
            while (ex.getCause() != null)
                ex = ex.getCause();
            String errMsg = messageOf(ex);
            // Only this exact no-device message sends the user back to the device page and shows
            // the message there; any other failure is shown on the result page.
            fallback = "No senselock device present".equals(errMsg);
            if (fallback) {
                devicePage.setErrorMessage(errMsg);
            } else {
                resultPage.setErrorMessage(errMsg);
            }
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        } catch (InterruptedException e1) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
        }

        // The loader exists even when its run failed, so dongle information read in its finally
        // block is still shown; null means there is nothing to add.
        if ( loader != null ) {
            final String errMsg = loader.getDongleInfo();
            if ( errMsg != null ) {
                // The exact wrong-PIN text is replaced by the page's own error message; any other
                // text is shown as a normal message.
                if ( errMsg.equals("Invalid pin") ) {
                    String title = ActionLabels2.INVALID_PIN_TITLE;
                    resultPage.setErrorMessage(ActionLabels2.INVALID_PIN_MESSAGE);
                } else {
                    resultPage.showMessage(errMsg);
                }
            }
        }
        return fallback ? devicePage : resultPage;
    }

    /**
     * Falls back to a generic message when the exception carries none, so the pages are never
     * given a null error.
     */
    private static String messageOf(Throwable e1) {
        return e1.getMessage() == null ? UiMessages.GENERIC_ERROR_MESSAGE
                : e1.getMessage();
    }

    /**
     * Runs inside the container's progress context and only records its result in dongleInfo,
     * which the wizard reads after run returns.
     */
    class DongleInfoLoader implements IRunnableWithProgress {

        private String filePath;
        private String dongleInfo;

        public DongleInfoLoader(String filePath) {
            super();
            this.filePath = filePath;
        }

        @Override
        public void run(IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException {
            DataInputStream dis = null;
            DongleProtocol dph = null;

            try {
                monitor.beginTask(UiMessages.LICENSE_WIZARD_TITLE,
                        IProgressMonitor.UNKNOWN);
                dis = new DataInputStream(new FileInputStream(
                        new File(filePath)));
                // skip the 4-byte header
                byte[] srcSize = new byte[4];
                dis.read(srcSize, 0, 4);

                // The protocol is built on a key factory from its default key and then consumes
                // the rest of the stream through LicenseDataReader.
                KeyFactory2 kf = KeyFactory2
                        .forKey(DongleProtocol.DEFAULT_KEY);
                dph = new DongleProtocol(kf);

                dph.process(new LicenseDataReader(dis));
            } catch (FileNotFoundException e) {
                throw new InvocationTargetException(e);
            } catch (DongleException e1) {
                throw new InvocationTargetException(e1);
            } catch (IOException e1) {
                throw new InvocationTargetException(e1);
            } finally {
                try {
                    if ( dis != null )
                        dis.close();
                } catch (IOException e1) {
                    throw new InvocationTargetException(e1);
                }

                // dph is non-null only if the file opened and the header read got through, so
                // dongle info is read then, even when process threw.
                if (dph != null) {
                    dongleInfo = DongleInfo.readDongleInfo();
                }
                monitor.done();
            }
        }

        public String getDongleInfo() {
            return dongleInfo;
        }

    }

}
