/*
 * The test checks that a second instance's command line opens a model in the first instance. It
 * saves a model file and removes the model from the workspace. It then starts the first
 * application's argument listener by reflection and waits until its serverSocket field is set. A
 * second application sends the encoded arguments, and the test waits for a model to appear and
 * checks its name and path. Models are removed after each test so the next one starts with an
 * empty workspace.
 */
package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * A second instance passes its command line to the first, which runs: the first instance's
 * argument listener opens the model file that the second instance's sender passed. Both are steps
 * of start after its gates, called directly.
 */
@RunWith(InEquinox.class)
public class SecondInstanceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAll() {
        // The list is copied so that models can be removed without iterating the collection being
        // changed.
        for (Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())) {
            MiremexWorkspace.getWorkspace().removeModelElement(model);
        }
    }

    private static void call(MireMexApplication application, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types are the arguments' runtime classes, so the lookup only finds methods
            // whose declared types match exactly; a null argument would throw NullPointerException
            // and primitive parameters cannot match.
            types[i] = args[i].getClass();
        }
        Method method = MireMexApplication.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(application, args);
    }

    /** Runs the UI until the condition holds, for ten seconds at most; whether it held. */
    private static boolean await(java.util.function.BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // A no-op timer 50 ms ahead wakes display.sleep, so the condition is rechecked
                // even when no other event arrives.
                display.timerExec(50, () -> {
                });
                display.sleep();
            }
        }
        // The condition is evaluated once more, so the result holds even if the deadline passed
        // just as it became true.
        return condition.getAsBoolean();
    }

    @Test
    public void theFirstInstanceOpensTheModelFileThatTheSecondPasses() throws Throwable {
        final File file = new File(folder.getRoot(), "Passed.alp"); //$NON-NLS-1$
        Model model = new Model();
        model.setName("Passed"); //$NON-NLS-1$
        model.setFileName(file.getPath());
        model.setModelFolder(folder.getRoot().getPath());
        MiremexWorkspace.getWorkspace().addModelElement(model);
        SaveAction.save(model);
        // The model is removed after saving so the workspace is empty, and the later non-empty
        // check can only be met by the model the listener opens.
        MiremexWorkspace.getWorkspace().removeModelElement(model);

        final MireMexApplication first = new MireMexApplication();
        Workbenches.run(() -> {
            call(first, "startArgumentListener"); //$NON-NLS-1$
            final Field socket = MireMexApplication.class.getDeclaredField("serverSocket"); //$NON-NLS-1$
            socket.setAccessible(true);
            try {
                // A non-null serverSocket shows the listener is ready before the second instance
                // tries to connect; the wait lasts 10 seconds at most.
                assertTrue(await(() -> {
                    try {
                        return socket.get(first) != null;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
                // the second instance sends its command line as start converts it
                call(new MireMexApplication(), "sendArgsToRunningInstance", //$NON-NLS-1$
                        new Arguments(new String[] {file.getPath()}).toPreferenceString());
                // The model is opened on the first instance's side, so the UI is pumped until one
                // appears.
                assertTrue(await(() -> !MiremexWorkspace.getWorkspace().getModels().isEmpty()));
                Model opened = MiremexWorkspace.getWorkspace().getModels().iterator().next();
                assertEquals("Passed", opened.getName()); //$NON-NLS-1$
                assertEquals(file.getPath(), opened.getFileName());
            } finally {
                // stop runs in finally, so the first instance's listener is stopped even when an
                // assertion fails.
                first.stop();
            }
        });
    }
}
