/*
 * Runs File | Open as a chain of steps. A multi-select file dialog picks the model files, and each
 * name is joined to the dialog's folder to give a full path. An OpenProjectsJob then opens the
 * files under a busy cursor, and that job reports each file that fails. The class also holds the
 * shared date format for SVN revision labels.
 */
package com.xj.miremex.actions.file;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * File | Open: asks for model files and opens them in the workspace, adding them to the recent
 * models. It also holds the format of the dates in the SVN revision labels of models ("revision
 * date author").
 */
public class OpenModelAction extends Action {

    /**
     * Formats in the default time zone to the minute, so seconds are dropped from the label.
     */
    public static final DateFormat SVN_LABEL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public OpenModelAction() {
        setId("com.xj.miremex.actions.file.OpenModelAction"); //$NON-NLS-1$
        setText(ActionLabels.openModelText);
        setToolTipText(ActionLabels.openModelToolTip);
        setImageDescriptor(im.findImage("open", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
        setDisabledImageDescriptor(im.findImage("open", ImageManager.ImageType.TOOLBAR, false)); //$NON-NLS-1$
        setActionDefinitionId("org.eclipse.ui.file.open"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setFilterNames(new String[] { ActionLabels.modelFilesFilter, UiMessages.FILTER_ALL_FILES });
        dialog.setFilterExtensions(new String[] { "*.alp", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        // open returns null when the dialog is cancelled, and then nothing is opened.
        if (dialog.open() == null) {
            return;
        }
        String[] names = dialog.getFileNames();
        String[] files = new String[names.length];
        // getFileNames gives bare names, so each is joined to the filter path, the folder the
        // names were picked in.
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dialog.getFilterPath(), names[i]).getPath();
        }
        // The arguments are createNewModel false, addToHistory true and continueOnError true. A
        // file whose model is already open is not read again, and one file that fails does not
        // stop the files after it.
        OpenProjectsJob job = new OpenProjectsJob(files, false, true, true);
        try {
            // busyCursorWhile shows a busy cursor and, if the run takes long, a progress dialog;
            // failures of the run itself are only logged, since the job shows its own dialog for
            // each file.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
