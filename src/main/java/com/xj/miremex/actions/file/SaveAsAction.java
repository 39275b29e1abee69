/*
 * Gives the single selected model a new file and saves it there. The action is enabled only when
 * exactly one model is selected, and run checks this again. It starts the save dialog at the
 * model's current file and asks about overwriting when ".alp" is added to the chosen name. saveAs
 * then points the model at the new file and saves it, putting back the old file name and folder if
 * the save fails.
 */
package com.xj.miremex.actions.file;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Saves the selected model to another model file, which it belongs to from then on.
 */
public class SaveAsAction extends AbstractModelsAction {

    public SaveAsAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.SaveAsAction"); //$NON-NLS-1$
        setText(ActionLabels.saveAsText);
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        // Save As writes one file, so any other count of selected models disables the action.
        setEnabled(models.size() == 1);
    }

    @Override
    public void run() {
        // Guards a run that comes while the selection is not exactly one model.
        if (models.size() != 1) {
            return;
        }
        Model model = models.get(0);
        FileDialog dialog = new FileDialog(window.getShell(), SWT.SAVE);
        dialog.setFilterNames(new String[] { ActionLabels.miremexProjectsFilter, ActionLabels.allFilesFilter });
        dialog.setFilterExtensions(new String[] { "*.alp", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        // For a model without a file, the dialog's folder and name are left unset.
        if (model.getFileName() != null) {
            File file = new File(model.getFileName());
            dialog.setFilterPath(file.getParent());
            dialog.setFileName(file.getName());
        }
        // The dialog's own overwrite prompt covers only the name as typed.
        dialog.setOverwrite(true);
        String fileName = dialog.open();
        if (fileName == null) {
            return;
        }
        // For a typed "plan" the file written is "plan.alp", which the dialog never checked, so
        // the overwrite question is asked here; a name already ending in ".alp" was checked by the
        // dialog.
        File target = new File(fileName + ".alp"); //$NON-NLS-1$
        if (!fileName.endsWith(".alp") && target.exists() //$NON-NLS-1$
                && !MessageDialog.openQuestion(window.getShell(), DialogMessages.OVERWRITE_TITLE,
                        String.format(DialogMessages.OVERWRITE_MESSAGE, target.getName()))) {
            return;
        }
        ActionUtilities.applyChanges();
        saveAs(model, fileName);
    }

    /**
     * Saves the model to the file (".alp" is added to a name without it), which becomes its file.
     *
     * @return whether the model is saved
     */
    static boolean saveAs(Model model, String fileName) {
        File file = new File(fileName.endsWith(".alp") ? fileName : fileName + ".alp").getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
        String oldFileName = model.getFileName();
        String oldFolder = model.getModelFolder();
        model.setFileName(file.getPath());
        model.setModelFolder(file.getParent());
        // On failure the old name and folder come back, so the model still belongs to its previous
        // file.
        if (!SaveAction.saveReporting(model)) {
            model.setFileName(oldFileName);
            model.setModelFolder(oldFolder);
            return false;
        }
        return true;
    }
}
