/*
 * Tree-view action that starts debugging the selected experiment. As a selection listener it
 * stores the latest structured selection, or an empty one for any other kind of selection, and
 * isEnabled and run both read that stored value.
 */
package com.xj.miremex.views.modeltree.actions;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.model.DebugExperimentAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Starts debugging of the selected experiment.
 */
public class DebugAction extends Action implements ISelectionChangedListener {
    private StructuredSelection selection;

    private static final ImageManager imageManager =
            ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public DebugAction() {
        setText(ActionLabels.debug);
        setImageDescriptor(imageManager.findImage("icons/etool16/Debug_co.gif"));
    }

    /*
     * Implementation of IAction interface method
     */

    @Override
    public void run() {
        // This runs before the selection is checked, so it happens even when the experiment is
        // rejected below.
        ActionUtilities.applyChanges();

        assert selection.size() == 1;
        Object experiment = selection.getFirstElement(); // selection can not contain more than one experiment
        assert experiment instanceof IExperiment;

        // An Experiment without an active object class gets an error dialog and is not debugged;
        // other IExperiment kinds skip this check.
        if (experiment instanceof Experiment && ((Experiment) experiment).getActiveObjectClass() == null) {
            MessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    DialogMessages.error,
                    DialogMessages.noActiveObjectClassForDebug);
            return;
        }

        DebugExperimentAction.debugExperiment((IExperiment) experiment);
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when LicenseManager reports the limited edition and exactly one IExperiment
        // is selected; every other case returns false.
        if (LicenseManager.isLimitedEdition() && selection.size() == 1 && selection.getFirstElement() instanceof IExperiment)
            return true;
        return false;
    }

    public void selectionChanged(SelectionChangedEvent event) {
        ISelection sel = event.getSelection();
        if (sel instanceof StructuredSelection)
            selection = (StructuredSelection) sel;
        else
            selection = new StructuredSelection(); //empty
    }
}
