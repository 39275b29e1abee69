package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;

import com.miremex.ui.LicenceDialogs;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * A workbench created with the program's advisor stops where its action bar advisor asks for the
 * licence (isExportAllowed in makeActions): at the licence dialog, with its two choices. The test
 * leaves it without passing it, then closes the workbench. Before that stop, the window advisor has
 * opened again the models left open at the last exit.
 */
@RunWith(InEquinox.class)
public class MireMexWorkbenchAdvisorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 120000)
    public void theWorkbenchStopsAtTheLicenceDialog() throws Exception {
        File growth = new File(folder.getRoot(), "Growth.alp"); //$NON-NLS-1$
        try (InputStream in = getClass().getResourceAsStream("/examples/SD/Growth/Growth.alp")) { //$NON-NLS-1$
            Files.copy(in, growth.toPath());
        }
        MireMexPreferencesPlugin.getDefault().getPluginPreferences().setValue("MireMex.OpenModels", growth.getPath()); //$NON-NLS-1$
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
        assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
        assertEquals(growth.getPath(), MiremexWorkspace.getWorkspace().getModels().iterator().next().getFileName());
    }
}
