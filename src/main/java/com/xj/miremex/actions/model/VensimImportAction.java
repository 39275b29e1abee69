/*
 * Lets the user pick an .mdl file, parses it under a progress dialog, and passes the parser's
 * loader to an import wizard. The file's path and its name without the extension go to the wizard
 * too. Only when the wizard finishes with a model is that model added to the workspace. Its
 * conversion messages then open in the log view. A cancelled file dialog or a failed parse stops
 * before the wizard opens.
 */
package com.xj.miremex.actions.model;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.ModelImportWizard;
import com.miremex.ui.UiMessages;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.conversionlog.ConversionLogView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * File > Import > Vensim model: asks for an .mdl file, reads it, and runs the import wizard on it.
 * The model made opens in the workspace, and the messages of its import show in the conversion
 * log view.
 */
public class VensimImportAction extends Action {

    public VensimImportAction() {
        super(ActionLabels.vensimImport);
    }

    @Override
    public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] { "*.mdl" }); //$NON-NLS-1$
        // A null path means the user closed the dialog without choosing a file, so nothing is
        // parsed.
        String path = fileDialog.open();
        if (path == null) {
            return;
        }
        MDLParseJob job = new MDLParseJob(path);
        try {
            // Fork is true, so the parse runs off the UI thread, and cancelable is false, so no
            // cancel button is shown. A failure inside the job comes back here wrapped in
            // InvocationTargetException.
            new ProgressMonitorDialog(shell).run(true, false, job);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            MessageDialog.openError(shell, UiMessages.importErrorTitle, e.getCause().getMessage());
            return;
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return;
        }
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // Drops only the last extension. For example, "pop.model.mdl" becomes "pop.model", and a
        // name with no dot is kept whole.
        String name = new File(path).getName().replaceFirst("\\.[^.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ModelImportWizard wizard = new ModelImportWizard(job.getLoader(), workspace, path, name);
        // Both an OK result and a model are needed, so a cancelled wizard leaves the workspace
        // unchanged.
        if (new WizardDialog(shell, wizard).open() == Window.OK && wizard.getModel() != null) {
            workspace.addModelElement(wizard.getModel());
            if (!wizard.getConversionLog().isEmpty()) {
                ConversionLogView.showConversionResults(wizard.getConversionLog(), wizard.getModel());
            }
        }
    }
}
