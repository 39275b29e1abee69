/*
 * Subclasses the page anonymously so that refresh counts its calls. The test then clicks the link
 * and clears the check box, finding both among the panel's direct children. isComplete starts true
 * and follows the box.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The intro page of the export wizards: its link runs the page's action, and its box says whether
 * the page shows again.
 */
@RunWith(InEquinox.class)
public class LinkListenerTest {

    private final Shell shell = new Shell(Display.getDefault());

    private int opened;

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void linkRunsThePageActionAndTheBoxTellsWhetherToShowAgain() {
        LinkListener page = new LinkListener("Export", "Read the rules", "Rules") {
            @Override
            public void refresh() {
                opened++;
            }
        };
        page.createControl(shell);
        LinkCheckPanel panel = (LinkCheckPanel) page.getControl();
        assertTrue(page.isComplete());

        for (Control control : panel.getChildren()) {
            if (control instanceof Link) {
                // SWT makes a new Event when none is passed, so the link's listener runs as on a
                // click.
                control.notifyListeners(SWT.Selection, null);
            }
        }
        assertEquals(1, opened);

        for (Control control : panel.getChildren()) {
            if (control instanceof Button) {
                ((Button) control).setSelection(false);
            }
        }
        assertFalse(page.isComplete());
    }
}
