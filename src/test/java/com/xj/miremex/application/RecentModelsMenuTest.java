/*
 * The test checks the Recent models menu. It saves two models, Shop and Bank, without opening
 * them, then opens them one after the other with OpenProjectsJob and closes them. It fills a fresh
 * MenuManager through the advisor's private fillRecentModelsMenu and checks that the entries list
 * Bank, the newer one, before Shop. It runs Shop's entry and checks that Shop is open again. It
 * then deletes Bank's file, runs its entry, reads the error shell's labels through a timer before
 * closing it, and checks the message and that no second model was opened.
 */
package com.xj.miremex.application;

import static org.junit.Assert.assertEquals;

import com.miremex.ui.Messages2;
import com.miremex.ui.UiMessages;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindowConfigurer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * File | Recent models, filled by the action bar advisor when it shows: the models opened, the
 * newest first; an entry opens its model again, and says so when its file is gone.
 */
@RunWith(InEquinox.class)
public class RecentModelsMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theModelsOpenedAreListedNewestFirstAndReopenFromTheirEntries() throws Throwable {
        Workbenches.run(() -> {
            File shop = saved("Shop"); //$NON-NLS-1$
            File bank = saved("Bank"); //$NON-NLS-1$
            // opened one after the other, as File | Open opens them
            for (File file : new File[] { shop, bank }) {
                // busyCursorWhile returns only once the job has run, so Shop is fully opened
                // before Bank, which fixes the order the menu must show.
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                        new OpenProjectsJob(new String[] { file.getPath() }, false, true, true));
            }
            // The list is copied before closing so that closeModels does not work on the
            // workspace's own live collection.
            CloseAction.closeModels(new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels()));

            // the advisor fills the menu when it is about to show
            Method configurer = WorkbenchWindow.class.getDeclaredMethod("getWindowConfigurer"); //$NON-NLS-1$
            configurer.setAccessible(true);
            // The advisor is given the real window's action bar configurer, so its actions bind to
            // an actual window.
            MireMexActionBarAdvisor advisor = new MireMexActionBarAdvisor(((WorkbenchWindowConfigurer) configurer
                    .invoke(PlatformUI.getWorkbench().getActiveWorkbenchWindow())).getActionBarConfigurer());
            Method fill = MireMexActionBarAdvisor.class.getDeclaredMethod("fillRecentModelsMenu", IMenuManager.class); //$NON-NLS-1$
            fill.setAccessible(true);
            // A fresh, empty manager means the menu's items are exactly what fillRecentModelsMenu
            // adds.
            MenuManager menu = new MenuManager();
            fill.invoke(advisor, menu);
            IContributionItem[] items = menu.getItems();
            // Entries are numbered with mnemonics from &1, newest first: Bank was opened last, so
            // it is &1 and Shop is &2.
            assertEquals(List.of("&1 " + bank.getPath(), "&2 " + shop.getPath()), //$NON-NLS-1$ //$NON-NLS-2$
                    List.of(text(items[0]), text(items[1])));

            ((ActionContributionItem) items[1]).getAction().run();
            // Every model was closed earlier, so the first model in the workspace is the one the
            // entry just reopened.
            assertEquals("Shop", MiremexWorkspace.getWorkspace().getModels().iterator().next().getName()); //$NON-NLS-1$

            // With its file gone, Bank's entry now points at a missing file.
            bank.delete();
            final Display display = Display.getDefault();
            final List<String> said = new ArrayList<String>();
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    for (Shell shell : display.getShells()) {
                        // The error shell is found by its title; polling every 100 ms covers the
                        // delay before the shell opens.
                        if (UiMessages.ERROR_TITLE.equals(shell.getText())) {
                            // Label texts are collected before close, which disposes the shell and
                            // its children.
                            labels(shell, said);
                            shell.close();
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            });
            ((ActionContributionItem) items[0]).getAction().run();
            // The message is modelFileNotFound, then ": ", then the path, and it is the only
            // non-empty label found.
            assertEquals(List.of(Messages2.modelFileNotFound + ": " + bank.getPath()), said); //$NON-NLS-1$
            // A failed entry adds nothing, so Shop remains the only open model.
            assertEquals(1, MiremexWorkspace.getWorkspace().getModels().size());
            CloseAction.closeModels(new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels()));
        });
    }

    /** A model of the name saved in its file, and not open. */
    private File saved(String name) {
        Model model = new Model();
        model.setName(name);
        File file = new File(folder.getRoot(), name + ".alp"); //$NON-NLS-1$
        model.setFileName(file.getPath());
        model.setModelFolder(folder.getRoot().getPath());
        // The model is never added to the workspace, so saving it leaves nothing open.
        SaveAction.save(model);
        return file;
    }

    private static String text(IContributionItem item) {
        // The cast assumes every menu item is an ActionContributionItem; any other kind of item
        // would throw ClassCastException.
        return ((ActionContributionItem) item).getAction().getText();
    }

    /** The texts of the labels in the control and below it, those not empty. */
    private static void labels(Control control, List<String> texts) {
        // Labels with empty text are skipped, so only the visible message text is collected.
        if (control instanceof Label && !((Label) control).getText().isEmpty()) {
            texts.add(((Label) control).getText());
        }
        // A control that is not a Composite gets an empty array, which ends the recursion at the
        // leaves.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            labels(child, texts);
        }
    }
}
