/*
 * Drives the licence-writing wizard in a non-blocking dialog. The file page refuses to move on,
 * returning itself with an error, while its path names no file. Once the path is valid, the next
 * page is the device page, whose label shows the count read from the file. Without a device
 * attached, that page also returns itself and carries the device's error message.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.xj.miremex.osgi.InEquinox;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The wizard that writes a licence file to the licence dongle: it reads the file's step, and with
 * no dongle on this machine it stays on the dongle page with the dongle's answer.
 */
@RunWith(InEquinox.class)
public class LicenseWizard2Test {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void licenceFileStepIsShownAndWithoutDongleTheWizardStaysOnTheDonglePage() throws IOException {
        File licence = folder.newFile("licence.dat");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(licence));
        // The file is written as a 4-byte big-endian int, 3, followed by three bytes; the device
        // page's label is built from that leading 3.
        out.writeInt(3);
        out.write(new byte[] { 7, 8, 9 });
        out.close();

        LicenseWizard2 wizard = new LicenseWizard2();
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // Without this, open would block in the dialog's event loop and the test could not drive
        // the pages.
        dialog.setBlockOnOpen(false);
        dialog.open();
        TextWizardPage filePage = (TextWizardPage) dialog.getCurrentPage();
        Text path = Controls.find(filePage.getControl(), Text.class);

        path.setText(new File(folder.getRoot(), "missing.dat").getPath());
        // Returning the same page is how the wizard refuses to advance.
        assertSame(filePage, wizard.getNextPage(filePage));
        assertNotNull(filePage.getErrorMessage());

        path.setText(licence.getPath());
        ContentWizardPage devicePage = (ContentWizardPage) wizard.getNextPage(filePage);
        assertEquals(String.format(UiMessages.Progress_Message, 3), Controls.find(devicePage.getControl(), Label.class).getText());

        // The device page is made current before its own next page is asked for, as a user would
        // reach it.
        dialog.showPage(devicePage);
        assertSame(devicePage, wizard.getNextPage(devicePage));
        assertEquals("No senselock device present", devicePage.getErrorMessage());
        dialog.close();
    }
}
