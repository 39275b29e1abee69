/*
 * Round-trips a model through a file and checks how a file that does not parse is handled. The
 * first test builds a model with an agent type, a parameter, a Java class and a library reference,
 * saves and closes it, reopens it with an OpenProjectsJob and compares a depth-first listing of
 * class, id and name plus several values; a second job on the same file still leaves one model.
 * The second test saves a model, cuts its file to half its bytes, runs the job on this thread with
 * a timer that closes the error dialog, and searches the logged statuses for the serialization
 * error. closeAll removes each added library and every model left after each test.
 */
package com.xj.miremex.actions.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.UiMessages;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Model files: a model saved with SaveAction and closed opens again with OpenProjectsJob as the
 * same tree; a file that does not parse is reported and opens no model.
 */
@RunWith(InEquinox.class)
public class OpenProjectsJobTest {

    /**
     * A new folder for each test holds the model files and is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Workspace elements other than models that a test added, removed in closeAll.
     */
    private final List<AbstractModelElement> opened = new ArrayList<AbstractModelElement>();

    @After
    public void closeAll() {
        for (AbstractModelElement element : opened) {
            MiremexWorkspace.getWorkspace().removeModelElement(element);
        }
        // Iterates over a copy, because removing models changes the workspace's model collection.
        for (Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())) {
            MiremexWorkspace.getWorkspace().removeModelElement(model);
        }
    }

    @Test
    public void savedAndClosedModelOpensAgainAsTheSameTree() throws Exception {
        Library library = new Library();
        // Fixed ids let describe compare ids before and after reopening.
        library.setId(9001);
        library.setName("Roads");
        library.setJavaPackageName("roads");
        // The library is in the workspace so that the reopened reference can resolve to this same
        // object, as assertSame checks below.
        MiremexWorkspace.getWorkspace().addModelElement(library);
        opened.add(library);

        Model model = new Model();
        model.setId(100);
        model.setName("Traffic");
        File file = new File(folder.getRoot(), "Traffic.alp");
        model.setFileName(file.getPath());
        model.setModelFolder(folder.getRoot().getPath());
        ActiveObjectClass car = new ActiveObjectClass();
        car.setId(101);
        car.setName("Car");
        model.addModelElement(car);
        Parameter speed = new Parameter();
        speed.setId(102);
        speed.setName("speed");
        speed.setDefaultValue("42.5");
        car.addModelElement(speed);
        JavaClass route = new JavaClass();
        route.setId(103);
        route.setName("Route");
        route.setText("public class Route {}");
        model.addModelElement(route);
        model.addRequiredLibrary(new LibraryReference(library));
        MiremexWorkspace.getWorkspace().addModelElement(model);
        // Marked dirty so that the save is seen to clear the flag.
        model.setDirty(true);
        // Listing taken before saving, to compare with the reopened tree.
        List<String> before = describe(model);

        SaveAction.save(model);
        assertFalse(model.isDirty());
        CloseAction.closeModels(List.of(model));
        assertTrue(MiremexWorkspace.getWorkspace().getModels().isEmpty());

        // schedule followed by join runs the job in the background and waits for it to finish.
        OpenProjectsJob job = new OpenProjectsJob(new String[] { file.getPath() }, false, true);
        job.schedule();
        job.join();

        assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
        Model reopened = MiremexWorkspace.getWorkspace().getModels().iterator().next();
        assertEquals(before, describe(reopened));
        // The reopened model holds the absolute path, the same one that ends the open models
        // history below.
        assertEquals(file.getAbsolutePath(), reopened.getFileName());
        assertFalse(reopened.isDirty());
        // The casts follow the saved order: the agent type is the model's first child and the Java
        // class its second, with the parameter as the agent type's first child.
        Parameter reopenedSpeed = (Parameter) ((ActiveObjectClass) reopened.getChildren().get(0)).getChildren().get(0);
        assertEquals("42.5", reopenedSpeed.getDefaultValue());
        assertEquals("public class Route {}", ((JavaClass) reopened.getChildren().get(1)).getText());
        assertEquals(1, reopened.getRequiredLibraries().size());
        assertSame(library, reopened.getRequiredLibraries().get(0).getLibrary());
        List<String> history = MiremexWorkspace.getWorkspace().getSettings().getOpenModelsHistory();
        assertEquals(file.getAbsolutePath(), history.get(history.size() - 1));

        // a file whose model is open is not opened twice
        new OpenProjectsJob(new String[] { file.getPath() }, false, false).run(new NullProgressMonitor());
        // The direct run finishes on this thread, so the model count can be checked at once.
        assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
    }

    @Test
    public void truncatedModelFileIsReportedAndOpensNoModel() throws Exception {
        Model model = new Model();
        model.setName("Broken");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        File file = new File(folder.getRoot(), "Broken.alp");
        model.setFileName(file.getPath());
        SaveAction.save(model);
        byte[] content = Files.readAllBytes(file.toPath());
        // Keeps the first half of the saved bytes, for example 1000 bytes become 500, so the file
        // ends partway through and cannot parse.
        Files.write(file.toPath(), java.util.Arrays.copyOf(content, content.length / 2));

        final List<IStatus> logged = new ArrayList<IStatus>();
        // Collects every status logged while the job runs; the finally block removes the listener
        // even if the job throws.
        ILogListener logListener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(logListener);
        final Display display = Display.getDefault();
        final List<String> dialogs = new ArrayList<String>();
        // closes the error dialog that the job opens, as the user would
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (UiMessages.ERROR_TITLE.equals(shell.getText())) {
                        dialogs.add(shell.getText());
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        try {
            // as the progress service runs it in the user interface thread
            new OpenProjectsJob(new String[] { file.getPath() }, false, true, true).run(new NullProgressMonitor());
        } finally {
            Platform.removeLogListener(logListener);
        }

        // Exactly one error dialog was seen and closed.
        assertEquals(List.of(UiMessages.ERROR_TITLE), dialogs);
        assertTrue(MiremexWorkspace.getWorkspace().getModels().isEmpty());
        // When several statuses have error severity, the last one logged is kept; its exception is
        // then checked by class name.
        IStatus error = null;
        for (IStatus status : logged) {
            if (status.getSeverity() == IStatus.ERROR) {
                error = status;
            }
        }
        assertNotNull(error);
        assertNotNull(error.getException());
        assertEquals("com.xj.miremex.serialization.SerializationException", error.getException().getClass().getName());
        assertNull(findModel("Broken"));
    }

    /**
     * The first open model with this name, or null when none has it.
     */
    private static Model findModel(String name) {
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            if (name.equals(model.getName())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Each element of the tree as "class id name", depth first.
     */
    private static List<String> describe(ITreeNode root) {
        // Only visited nodes that are model elements are listed; other tree nodes are skipped.
        final List<String> lines = new ArrayList<String>();
        root.accept(node -> {
            if (node instanceof AbstractModelElement) {
                AbstractModelElement element = (AbstractModelElement) node;
                lines.add(element.getClass().getName() + " " + element.getId() + " " + element.getName());
            }
        });
        return lines;
    }
}
