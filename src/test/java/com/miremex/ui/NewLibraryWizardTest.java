package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.osgi.InEquinox;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new library wizard: the name it proposes, the names it refuses, and the library it makes.
 */
@RunWith(InEquinox.class)
public class NewLibraryWizardTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void libraryIsMadeWithAValidNameNotTakenInTheModel() {
        Model model = new Model();
        Library shapes = new Library();
        shapes.setName("Shapes");
        model.addModelElement(shapes);
        NewLibraryWizard wizard = new NewLibraryWizard(model);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        ModelWizardPage page = (ModelWizardPage) dialog.getCurrentPage();
        ModelElementNameComposite form = (ModelElementNameComposite) page.getControl();
        assertEquals("MyLibrary", form.getNameText().getText());
        assertTrue(wizard.canFinish());

        form.getNameText().setText("Shapes");
        assertFalse(wizard.canFinish());
        assertTrue(page.getErrorMessage().endsWith(ValidationMessages.duplicateName));
        form.getNameText().setText("2d shapes");
        assertFalse(wizard.canFinish());

        form.getNameText().setText("Roads");
        form.getDescriptionText().setText("Road blocks");
        assertNull(page.getErrorMessage());
        assertTrue(wizard.performFinish());
        assertEquals("Roads", wizard.getLibrary().getName());
        assertNotEquals(0, wizard.getLibrary().getId());
        dialog.close();
    }
}
