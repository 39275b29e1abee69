/*
 * Saves a library editor's input to a memento and restores it through the factory. The factory
 * finds library 42 again while its model is in the workspace and returns null once the model is
 * removed.
 */
package com.xj.miremex.views.libraryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

/**
 * A library editor saved with the workbench comes back on the same library, found by its id in
 * the open models.
 */
public class LibraryEditorInputFactoryTest {

    @Test
    public void savedEditorIsRestoredOnTheLibraryWithItsIdOnlyWhileItsModelIsOpen() {
        Model model = new Model();
        model.setName("Traffic");
        Library library = new Library();
        library.setId(42);
        model.addModelElement(library);
        // The workspace is a shared singleton, so the model is removed again at the end of the
        // test.
        MiremexWorkspace.getWorkspace().addModelElement(model);

        XMLMemento memento = XMLMemento.createWriteRoot("editor");
        new LibraryEditorInput(library).saveState(memento);
        LibraryEditorInputFactory factory = new LibraryEditorInputFactory();
        assertEquals(new LibraryEditorInput(library), factory.createElement(memento));
        // The restored input is named after its model, "Traffic"; the library itself has no name
        // set.
        assertEquals("Traffic", ((LibraryEditorInput) factory.createElement(memento)).getName());

        MiremexWorkspace.getWorkspace().removeModelElement(model);
        assertNull(factory.createElement(memento));
    }
}
