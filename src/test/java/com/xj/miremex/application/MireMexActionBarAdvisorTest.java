package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.miremex.ui.LicenceDialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The program's action bar advisor makes the debug action only in the limited edition, which no
 * licence sets here: making the window's actions, it makes the run action and no debug action,
 * then stops at the licence dialog (isExportAllowed), which the test leaves by its first button.
 */
@RunWith(InEquinox.class)
public class MireMexActionBarAdvisorTest {

    private static Object field(MireMexActionBarAdvisor advisor, String name) throws Exception {
        Field field = MireMexActionBarAdvisor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(advisor);
    }

    @Test
    public void theActionBarHasNoDebugAction() throws Throwable {
        Workbenches.run(() -> {
            // the configurer serves only the registration, which comes after the licence
            MireMexActionBarAdvisor advisor = new MireMexActionBarAdvisor((IActionBarConfigurer) Proxy.newProxyInstance(
                    IActionBarConfigurer.class.getClassLoader(), new Class<?>[] {IActionBarConfigurer.class}, (proxy, method, args) -> null));
            final Display display = Display.getCurrent();
            LicenceDialogs licence = LicenceDialogs.answer(display);
            try {
                advisor.makeActions(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                fail("passed the licence check"); //$NON-NLS-1$
            } catch (IllegalStateException refused) {
                // the licence dialog's exit, at the packed name of what it calls
            }
            licence.stop();
            assertEquals(1, licence.answered());
            assertNotNull(field(advisor, "runExperimentAction")); //$NON-NLS-1$
            assertNull(field(advisor, "debugExperimentAction")); //$NON-NLS-1$
        });
    }
}
