package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The page of the hosting export that picks the files of the model folder to send: every file
 * but those of the version control folders, and never without the model file.
 */
@RunWith(InEquinox.class)
public class FileSelectionPageTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void modelFilesAreAllSelectedButVersionControlFoldersAndTheModelFileStaysChecked() throws IOException {
        File model = folder.newFolder("Traffic");
        File alp = file(model, "Traffic.alp");
        File data = file(model, "data.txt");
        File image = file(new File(model, "images"), "car.png");
        file(new File(model, ".svn"), "entries");

        shell.setLayout(new GridLayout());
        Composite parent = new Composite(shell, SWT.NONE);
        parent.setLayoutData(new GridData());
        parent.setLayout(new GridLayout());
        FileSelectionPage page = new FileSelectionPage();
        page.createControl(parent);
        page.setPath(model.getPath());

        List<File> selected = Arrays.asList(page.getSelectedFiles());
        assertEquals(3, selected.size());
        assertTrue(selected.containsAll(Arrays.asList(alp, data, image)));

        // set again, as the Forio export does each time its summary page is left: the labels are
        // drawn again, and the model file still counts once
        page.setPath(model.getPath());
        Tree tree = Controls.find(page.getControl(), Tree.class);
        for (TreeItem item : tree.getItems()) {
            item.setChecked(false);
            Event click = new Event();
            click.item = item;
            click.detail = SWT.CHECK;
            tree.notifyListeners(SWT.Selection, click);
        }
        assertEquals(Arrays.asList(alp), Arrays.asList(page.getSelectedFiles()));
    }

    private static File file(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }
}
