package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Saves the models of the selected elements to their model files. Its static methods save a
 * model for the other actions: to its own file, which clears its dirty flag and drops its
 * autosaved copy, or to another file, such as the autosaved copy itself.
 */
public class SaveAction extends AbstractModelsAction {

    /**
     * Added to the name of a model file to name its autosaved copy.
     */
    private static final String AUTOSAVE_SUFFIX = ".autosave"; //$NON-NLS-1$

    public SaveAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.SaveAction"); //$NON-NLS-1$
        setText(ActionLabels.save);
        setImageDescriptor(im.findImage("save", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        for (Model model : models) {
            saveReporting(model);
        }
    }

    /**
     * Saves the model to its file, as {@link #save(Model)}; a failure is logged and shown.
     *
     * @return whether the model is saved
     */
    static boolean saveReporting(Model model) {
        try {
            save(model);
            return true;
        } catch (IllegalStateException e) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(),
                    String.format(ActionLabels.saveModelFailedMessage, model.getName(), model.getFileName()), e);
            return false;
        }
    }

    /**
     * Saves the model to its file: then it is no longer dirty, and its autosaved copy is deleted.
     *
     * @throws IllegalStateException when the model has no file or the file cannot be written
     */
    public static void save(Model model) {
        save(model.getFileName(), model, true);
    }

    /**
     * Writes the model to the file.
     *
     * @param modelFile whether the file is the model's own file: then the model is no longer dirty
     *        and its autosaved copy is deleted; else the model is left as it is (an autosave)
     * @throws IllegalStateException when the file name is null or the file cannot be written
     */
    public static void save(String fileName, Model model, boolean modelFile) {
        if (fileName == null) {
            throw new IllegalStateException("The model " + model.getName() + " has no file"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            ObjectModelSerializerImpl.saveModel(model, new File(fileName));
        } catch (IOException e) {
            throw new IllegalStateException(fileName + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        if (modelFile) {
            model.setDirty(false);
            deleteAutosave(model);
        }
    }

    /**
     * Asks to save a changed model before an action that needs its file as it is, and saves it.
     *
     * @return true when the model is not dirty or is saved now; false when the user declines or
     *         the save fails
     */
    public static boolean saveDirtyModel(final Model model) {
        if (!model.isDirty()) {
            return true;
        }
        final boolean[] confirmed = new boolean[1];
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                confirmed[0] = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), ActionLabels.saveModelTitle,
                        String.format(ActionLabels.saveModelFirstMessage, model.getName()));
            }
        });
        return confirmed[0] && saveReporting(model);
    }

    /**
     * The file of the model's autosaved copy: beside the model file, with ".autosave" added to its
     * name; null when the model has no file.
     */
    public static String getAutosaveFileName(Model model) {
        return getAutosaveFileName(model.getFileName());
    }

    /**
     * The file of the autosaved copy of a model file, or null for a null name.
     */
    static String getAutosaveFileName(String modelFileName) {
        return modelFileName == null ? null : modelFileName + AUTOSAVE_SUFFIX;
    }

    /**
     * Deletes the model's autosaved copy, if there is one.
     */
    public static void deleteAutosave(Model model) {
        String autosaveFileName = getAutosaveFileName(model);
        if (autosaveFileName != null) {
            new File(autosaveFileName).delete();
        }
    }
}
