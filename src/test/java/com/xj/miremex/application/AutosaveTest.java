/*
 * The test checks that a changed model gets an autosaved copy and that reopening the model reads
 * that copy. It saves a one-class model whose parameter defaults to 5, changes the value to 1 in
 * memory and marks the model dirty. It then enables autosave through a window advisor it builds by
 * reflection, and waits until the autosave file exists and no job carrying the autosave job name
 * is left. With autosave off and the model closed, it reopens the file while a timer closes the
 * autosaved-model dialog. It then checks that the reopened model has the value 1, keeps the
 * original file name and is dirty.
 */
package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.Messages2;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;
import com.xj.miremex.views.dialogs.OpenAutosavedModelDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Autosave, as the window advisor enables it after its window opens: a changed model gets its
 * autosaved copy, and opening the model again offers the copy, which the model is read from.
 */
@RunWith(InEquinox.class)
public class AutosaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aChangedModelIsAutosavedAndOpeningItOffersTheCopy() throws Throwable {
        Workbenches.run(() -> {
            File file = new File(folder.getRoot(), "Shop.alp"); //$NON-NLS-1$
            Model model = new Model();
            model.setName("Shop"); //$NON-NLS-1$
            model.setFileName(file.getPath());
            model.setModelFolder(folder.getRoot().getPath());
            ActiveObjectClass customer = new ActiveObjectClass();
            customer.setName("Customer"); //$NON-NLS-1$
            model.addModelElement(customer);
            Parameter patience = new Parameter();
            patience.setName("patience"); //$NON-NLS-1$
            patience.setDefaultValue("5"); //$NON-NLS-1$
            customer.addModelElement(patience);
            MiremexWorkspace.getWorkspace().addModelElement(model);
            // Saving before the change leaves 5 in the file on disk, so the final check for 1 can
            // only pass if the model is read from the autosaved copy.
            SaveAction.save(model);
            patience.setDefaultValue("1"); //$NON-NLS-1$
            model.setDirty(true);

            // the advisor of the window, with its default preferences, enables autosave; its first run
            // comes a second later
            Method configurer = WorkbenchWindow.class.getDeclaredMethod("getWindowConfigurer"); //$NON-NLS-1$
            // setAccessible lifts the access check, so the active window's configurer can be
            // fetched even though the method is not public API.
            configurer.setAccessible(true);
            MireMexWorkbenchWindowAdvisor advisor = new MireMexWorkbenchWindowAdvisor(
                    (IWorkbenchWindowConfigurer) configurer.invoke(PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
            // Defaults are set before enableAutosave runs so that it reads initialised preference
            // values.
            advisor.initializeDefaultPreferences();
            Method enableAutosave = MireMexWorkbenchWindowAdvisor.class.getDeclaredMethod("enableAutosave"); //$NON-NLS-1$
            enableAutosave.setAccessible(true);
            enableAutosave.invoke(advisor);
            File autosave = new File(SaveAction.getAutosaveFileName(model));
            Display display = Display.getDefault();
            // The wait is capped at 30 seconds, checked on each pass by the assertion inside the
            // loop.
            long end = System.currentTimeMillis() + 30000;
            try {
                // The file can appear before the job writing it has finished, so the loop also
                // waits until none of the jobs returned by find(null), which is all of them, has
                // the autosave job's name.
                while (!autosave.isFile() || Arrays.stream(Job.getJobManager().find(null))
                        .anyMatch(job -> Messages2.autosaveJobName.equals(job.getName()))) {
                    assertTrue("no autosaved copy", System.currentTimeMillis() < end); //$NON-NLS-1$
                    // Pending UI events are dispatched on each pass so work posted to the display
                    // can run; the thread sleeps 50 ms only when the queue is empty.
                    if (!display.readAndDispatch()) {
                        Thread.sleep(50);
                    }
                }
            } finally {
                // Autosave is switched off in finally, even after a timeout, so it does not keep
                // running once the test ends.
                AutosaveManager.disableAutosave();
            }
            CloseAction.closeModels(List.of(model));

            // the dialog offers the copy; the user takes it, as it proposes
            final List<String> offered = new ArrayList<String>();
            // The timer is scheduled before openModelsList because the dialog appears during that
            // call, and the timer fires from whichever event loop is running at that moment.
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    for (Shell shell : display.getShells()) {
                        if (shell.getData() instanceof OpenAutosavedModelDialog) {
                            // The shell title is recorded so the test can count how many times the
                            // dialog was offered.
                            offered.add(shell.getText());
                            ((OpenAutosavedModelDialog) shell.getData()).close();
                            return;
                        }
                    }
                    // Re-arming the same Runnable keeps polling every 100 ms until the dialog
                    // turns up; there is no limit on the number of tries.
                    display.timerExec(100, this);
                }
            });
            MireMexWorkbenchWindowAdvisor.openModelsList(new String[] { file.getPath() }, false);

            assertEquals(1, offered.size());
            Model reopened = MiremexWorkspace.getWorkspace().getModels().iterator().next();
            // The reopened model keeps the path of the original file, not the path of the autosave
            // file.
            assertEquals(file.getAbsolutePath(), reopened.getFileName());
            assertEquals("1", ((Parameter) reopened.getActiveObjectClasses().get(0).getChildren().get(0)).getDefaultValue()); //$NON-NLS-1$
            // The model is dirty because its content came from the copy and differs from the file
            // on disk.
            assertTrue(reopened.isDirty());
            CloseAction.closeModels(List.of(reopened));
        });
    }
}
