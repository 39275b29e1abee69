/*
 * Builds a model with one library in the shared workspace, shows it through the tree content
 * provider and closes it. It then checks the tree, the model's parent and the property events the
 * workspace reported.
 */
package com.xj.miremex.views.modeltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.osgi.InEquinox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The model tree: the open models under the workspace with their elements, and a model closed.
 */
@RunWith(InEquinox.class)
public class ModelTreeContentTest {

    private final Shell shell = new Shell(Display.getDefault());
    private final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
    /**
     * Each event is recorded as "<property> <element name>", in the order it arrives.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * A removal carries no new value, so the removed element's name comes from the old value.
     */
    private final PropertyChangeListener listener = (PropertyChangeEvent e) ->
            events.add(e.getPropertyName() + " " + name(e.getNewValue() != null ? e.getNewValue() : e.getOldValue()));

    @After
    public void tearDown() {
        // The workspace is a singleton, so the listener must be removed or it would keep recording
        // in later tests.
        workspace.removePropertyChangeListener(listener);
        shell.dispose();
    }

    @Test
    public void openModelsAreShownWithTheirElementsUntilClosed() {
        // The names are set before each element is added, so only the three child events appear in
        // the list.
        workspace.addPropertyChangeListener(listener);
        Model model = new Model();
        model.setName("Traffic");
        workspace.addModelElement(model);
        Library library = new Library();
        library.setName("Roads");
        model.addModelElement(library);

        TreeViewer viewer = new TreeViewer(shell);
        viewer.setContentProvider(new ModelTreeViewContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return name(element);
            }
        });
        viewer.setInput(workspace);
        viewer.expandAll();
        assertEquals("Traffic", viewer.getTree().getItem(0).getText());
        assertEquals("Roads", viewer.getTree().getItem(0).getItem(0).getText());

        CloseAction.closeModels(List.of(model));
        // The tree is refreshed by hand before its items are counted.
        viewer.refresh();
        assertEquals(0, viewer.getTree().getItemCount());
        assertNull(model.getParent());
        // Adding the library to the model reaches the workspace's listener too, as "Child added
        // Roads".
        assertEquals(List.of("Child added Traffic", "Child added Roads", "Child removed Traffic"), events);
    }

    private static String name(Object element) {
        return ((AbstractModelElement) element).getName();
    }
}
