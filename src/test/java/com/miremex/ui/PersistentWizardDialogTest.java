package com.miremex.ui;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.osgi.InEquinox;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The dialog of a one-page wizard, such as the SVN commit: it opens where it was last closed.
 */
@RunWith(InEquinox.class)
public class PersistentWizardDialogTest {

    private final Shell shell = new Shell(Display.getDefault());

    private int saved;

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void dialogOpensWithTheBoundsItWasClosedWith() {
        PersistentWizardDialog dialog = open();
        dialog.getShell().setBounds(40, 50, 520, 410);
        dialog.finishPressed();
        assertEquals(1, saved);

        dialog = open();
        assertEquals(new Rectangle(40, 50, 520, 410), dialog.getShell().getBounds());
        dialog.close();
    }

    private PersistentWizardDialog open() {
        PageHostWizard wizard = new PageHostWizard(new Page());
        PersistentWizardDialog dialog = new PersistentWizardDialog(shell, wizard);
        wizard.setDialog(dialog);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    private class Page extends ContentWizardPage2 {

        Page() {
            super("commit", "Commit");
        }

        @Override
        public String getPageName() {
            return getName();
        }

        @Override
        public void loadSettings() {
            saved++;
        }

        @Override
        public void createContent(Composite parent) {
            createDescriptionLabel(parent).setText("Files to commit");
        }

        @Override
        public boolean isInputValid() {
            return true;
        }

        @Override
        public boolean isChanged() {
            return false;
        }

        @Override
        public void refreshControls() {
        }

        @Override
        public void createDetails(Composite parent, PersistentWizardDialog wizardDialog) {
        }
    }
}
