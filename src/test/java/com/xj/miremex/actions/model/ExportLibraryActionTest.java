/*
 * Builds an in-memory model with one class and a library that lists it. It runs the export
 * wizard's finish without showing the dialog, exports to the jar path the wizard proposes, and
 * loads that jar again. The loaded library must carry the same properties and its own copy of the
 * class. Then a library editor, given a proxy site, has its provider field edited and committed
 * through focus loss.
 */
package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.LibraryExportWizard;
import com.xj.miremex.actions.file.OpenLibraryAction;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.AOCEntry;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.views.libraryeditor.LibraryEditor;
import com.xj.miremex.views.libraryeditor.LibraryEditorInput;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A library exported to the jar that the export wizard proposes opens again with its classes, and
 * the library editor changes a property of it through its command.
 */
@RunWith(InEquinox.class)
public class ExportLibraryActionTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own shell, which tearDown
     * disposes.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void exportedLibraryOpensAgainAndTheEditorChangesItsProperty() throws Exception {
        File folder = Files.createTempDirectory("traffic").toFile();
        Model model = new Model();
        model.setName("Traffic");
        model.setModelFolder(folder.getPath());
        // The proposed jar, asserted below, is named after the library and placed in this model
        // folder: folder/Vehicles.jar.
        model.setFileName(new File(folder, "Traffic.alp").getPath());
        ActiveObjectClass car = new ActiveObjectClass();
        car.setName("Car");
        model.addModelElement(car);
        Library library = new Library();
        library.setName("Vehicles");
        library.setProvider("Acme");
        library.setDescription("Cars");
        library.setVersionMinor(4);
        model.addModelElement(library);
        library.setActiveObjectClasses(Collections.singletonList(new AOCEntry(car)));
        MiremexWorkspace.getWorkspace().addModelElement(model);

        LibraryExportWizard wizard = new LibraryExportWizard(library);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // create builds the dialog and its pages without opening it, so performFinish can run
        // without a blocking event loop.
        dialog.create();
        assertTrue(wizard.performFinish());
        dialog.close();
        assertEquals(new File(folder, "Vehicles.jar").getPath(), wizard.getJarPath());
        ExportLibraryAction.exportLibrary(library, wizard.getJarPath(), wizard.isExternalizeLabels());

        // The library is read back from the jar file itself and registered in the workspace, which
        // is checked next.
        Library opened = OpenLibraryAction.loadLibrary(wizard.getJarPath(), true);
        assertTrue(MiremexWorkspace.getWorkspace().getLibraries().contains(opened));
        assertEquals("Vehicles", opened.getName());
        assertEquals("Acme", opened.getProvider());
        assertEquals("Cars", opened.getDescription());
        assertEquals(4, opened.getVersionMinor());
        assertEquals(wizard.getJarPath(), opened.getLibraryFile());
        ActiveObjectClass openedCar = opened.getActiveObjectClasses().get(0).getActiveObjectClass();
        assertEquals("Car", openedCar.getName());
        // The class of the loaded library must be a distinct object read from the jar, not the one
        // exported.
        assertNotSame(car, openedCar);
        assertSame(opened, opened.getActiveObjectClasses().get(0).getParent());

        // The editor outside the workbench: a site that answers nothing.
        IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditorSite.class},
                (proxy, method, args) -> null);
        // The proxy answers every call with null, so the editor may only use site methods that
        // return objects; for a primitive return type, a null from the handler throws
        // NullPointerException.
        LibraryEditor editor = new LibraryEditor();
        editor.init(site, new LibraryEditorInput(library));
        editor.createPartControl(shell);
        // The provider field is located by the text it shows, since the editor's widgets are not
        // otherwise reachable.
        Text provider = findText(shell, "Acme");
        provider.setText("Globex");
        // Focus loss is the event that commits the field, and the change must come through the
        // command stack, leaving it undoable.
        provider.notifyListeners(SWT.FocusOut, null);
        assertEquals("Globex", library.getProvider());
        assertTrue(MiremexWorkspace.getCommandStack().canUndo());
        editor.dispose();
        // Both the model and the loaded library are taken out of the shared workspace so they do
        // not outlast the test.
        MiremexWorkspace.getWorkspace().removeModelElement(model);
        MiremexWorkspace.getWorkspace().removeModelElement(opened);
    }

    /**
     * The text field, among the descendants of the control, that shows the text.
     */
    private static Text findText(Control control, String text) {
        // The search is depth-first in child order and returns the first match, or null when no
        // descendant shows the text.
        if (control instanceof Text && text.equals(((Text) control).getText())) {
            return (Text) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Text found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
