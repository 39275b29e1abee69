package com.xj.miremex.actions.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.Messages2;
import com.miremex.ui.UiMessages;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.views.intro.MireMexIntroPart;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Help | Welcome shows the intro, whose pages list what their files give, and the sample model
 * that its samples page lists opens from there.
 */
@RunWith(InEquinox.class)
public class ShowIntroActionTest {

    /** The link with the text in the control or among its descendants, depth first; null for none. */
    private static Hyperlink link(Control control, String text) {
        if (control instanceof Hyperlink && text.equals(((Hyperlink) control).getText())) {
            return (Hyperlink) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Hyperlink found = link(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Follows the link, as Enter on it does. */
    private static void follow(Hyperlink link) {
        Event enter = new Event();
        enter.character = '\r';
        link.notifyListeners(SWT.KeyDown, enter);
    }

    @Test
    public void theIntroShowsAndTheSampleOpensFromIt() throws Throwable {
        // the program runs as its product, whose intro plugin.xml binds; the intro is not shown at
        // the start, as when the program's preference says so
        System.setProperty("eclipse.product", "com.xj.miremex.ui.product"); //$NON-NLS-1$ //$NON-NLS-2$
        InstanceScope.INSTANCE.getNode(PlatformUI.PLUGIN_ID).putBoolean(IWorkbenchPreferenceConstants.SHOW_INTRO, false);
        ShowIntroAction[] action = new ShowIntroAction[1];
        Workbenches.run(window -> action[0] = new ShowIntroAction(window), () -> {
            action[0].run();
            IIntroManager intros = PlatformUI.getWorkbench().getIntroManager();
            assertTrue(intros.getIntro() instanceof MireMexIntroPart);
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // an entry of each page's file: getting started, what's new, professional features
            assertNotNull(link(shell, "System Dynamics samples")); //$NON-NLS-1$
            assertNotNull(link(shell, UiMessages.versionPrefix + " 1.0.0")); //$NON-NLS-1$
            assertNotNull(link(shell, "Models without limits")); //$NON-NLS-1$

            follow(link(shell, Messages2.samplesTitle));
            follow(link(shell, "Growth")); //$NON-NLS-1$
            assertNull(intros.getIntro());
            Model growth = MiremexWorkspace.getWorkspace().getModels().iterator().next();
            assertEquals("Growth", growth.getName()); //$NON-NLS-1$
            MiremexWorkspace.getWorkspace().removeModelElement(growth);
        });
    }
}
