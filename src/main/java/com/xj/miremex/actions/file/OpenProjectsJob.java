package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.Messages2;
import com.miremex.ui.ModelChangeTracker;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.dialogs.OpenAutosavedModelDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Opens model files in the workspace. It runs in the progress service (as an
 * {@link IRunnableWithProgress}) or, scheduled, as a background job. A file that is missing or
 * does not parse is logged and shown to the user, and no model is opened for it. A model whose
 * autosaved copy is newer than its file is opened from the copy if the user wants it.
 */
public class OpenProjectsJob implements IRunnableWithProgress {

    private final String[] files;
    private final boolean createNewModel;
    private final boolean addToHistory;
    private final boolean continueOnError;

    private Job job;

    /**
     * As {@link #OpenProjectsJob(String[], boolean, boolean, boolean)}, stopping at the first file
     * that cannot be opened.
     */
    public OpenProjectsJob(String[] files, boolean createNewModel, boolean addToHistory) {
        this(files, createNewModel, addToHistory, false);
    }

    /**
     * @param files the model files
     * @param createNewModel whether a file is opened as a new model even when a model of that
     *        file is open already; else that model stays and the file is not read again
     * @param addToHistory whether the files opened go to the workspace's recent models
     * @param continueOnError whether the files after one that cannot be opened are still opened
     */
    public OpenProjectsJob(String[] files, boolean createNewModel, boolean addToHistory, boolean continueOnError) {
        this.files = files.clone();
        this.createNewModel = createNewModel;
        this.addToHistory = addToHistory;
        this.continueOnError = continueOnError;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        monitor.beginTask(ActionLabels.openModelsTaskName, files.length);
        try {
            for (String file : files) {
                if (monitor.isCanceled()) {
                    break;
                }
                monitor.subTask(file);
                boolean opened = open(new File(file).getAbsoluteFile());
                monitor.worked(1);
                if (!opened && !continueOnError) {
                    break;
                }
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Runs the opening as a background job.
     */
    public synchronized void schedule() {
        job = new Job(ActionLabels.openModelsTaskName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                OpenProjectsJob.this.run(monitor);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Waits until the job scheduled with {@link #schedule()} is done; returns at once when it was
     * not scheduled.
     */
    public void join() throws InterruptedException {
        Job scheduled;
        synchronized (this) {
            scheduled = job;
        }
        if (scheduled != null) {
            scheduled.join();
        }
    }

    /**
     * Opens the model of one file.
     *
     * @return whether the model is open
     */
    private boolean open(File file) {
        if (!createNewModel && findOpenModel(file) != null) {
            return true;
        }
        if (!file.isFile()) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), Messages2.modelFileNotFound + ": " + file); //$NON-NLS-1$
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), Messages2.modelFileNotFound + ": " + file); //$NON-NLS-1$
            return false;
        }
        Model model;
        try {
            model = readModel(file);
        } catch (SerializationException e) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), String.format(ActionLabels.openModelFailedMessage, file), e);
            return false;
        }
        // changes of the model from now on make it dirty
        ModelChangeTracker.getInstance();
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        workspace.addModelElement(model);
        if (addToHistory) {
            workspace.getSettings().addToOpenModelsHistory(file.getPath());
        }
        return true;
    }

    /**
     * Reads the model of the file, or of its autosaved copy when that is newer and the user
     * chooses it; the model belongs to the file in both cases.
     */
    private static Model readModel(File file) throws SerializationException {
        File autosave = new File(SaveAction.getAutosaveFileName(file.getPath()));
        if (!autosave.isFile() || autosave.lastModified() <= file.lastModified()) {
            return ObjectModelSerializerImpl.loadModel(file);
        }
        final OpenAutosavedModelDialog dialog = new OpenAutosavedModelDialog(null, file.getName(), autosave.lastModified(), file.lastModified());
        final int[] choice = new int[2];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                dialog.open();
                choice[0] = dialog.getAction();
                choice[1] = dialog.isKeepOriginal() ? 1 : 0;
            }
        });
        if (choice[0] != OpenAutosavedModelDialog.REPLACE) {
            autosave.delete();
            return ObjectModelSerializerImpl.loadModel(file);
        }
        Model model = ObjectModelSerializerImpl.loadModel(autosave);
        model.setFileName(file.getPath());
        model.setModelFolder(file.getParent());
        if (choice[1] == 1) {
            // the file stays as it is until the user saves the model
            model.setDirty(true);
        } else {
            try {
                SaveAction.save(model);
            } catch (IllegalStateException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                model.setDirty(true);
            }
        }
        return model;
    }

    /**
     * @return the open model of the file, or null
     */
    private static Model findOpenModel(File file) {
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            if (model.getFileName() != null && sameFile(new File(model.getFileName()), file)) {
                return model;
            }
        }
        return null;
    }

    private static boolean sameFile(File a, File b) {
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }
}
