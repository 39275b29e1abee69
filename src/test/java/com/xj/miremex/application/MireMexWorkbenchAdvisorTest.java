package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;

import com.miremex.ui.LicenceDialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A workbench created with the program's advisor stops where its action bar advisor asks for the
 * licence (isExportAllowed in makeActions): at the licence dialog, with its two choices. The test
 * leaves it without passing it, then closes the workbench.
 */
@RunWith(InEquinox.class)
public class MireMexWorkbenchAdvisorTest {

    @Test(timeout = 120000)
    public void theWorkbenchStopsAtTheLicenceDialog() {
        Workbenches.offerApplicationContext();
        final Display display = Display.getDefault();
        final LicenceDialogs dialogs = LicenceDialogs.answer(display);
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (dialogs.answered() == 0) {
                    display.timerExec(100, this);
                    return;
                }
                dialogs.stop();
                PlatformUI.getWorkbench().close();
            }
        });
        assertEquals(PlatformUI.RETURN_OK, PlatformUI.createAndRunWorkbench(display, new MireMexWorkbenchAdvisor()));
        assertEquals(1, dialogs.answered());
    }
}
