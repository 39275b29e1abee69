/*
 * Tree-view action that runs the selected experiment. As a selection listener it keeps the latest
 * structured selection, or an empty one for any other kind of selection, and isEnabled and run
 * both work from that stored value.
 */
package com.xj.miremex.views.modeltree.actions;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.model.RunExperimentAction;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Run action for tree view
 */
public class RunAction extends Action implements ISelectionChangedListener {
    private StructuredSelection selection;

    private static final ImageManager imageManager =
            ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public RunAction() {
        setText(ActionLabels.run);
        setImageDescriptor(imageManager.findImage("icons/etool16/Run_co.gif"));
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        // No selection event has arrived yet, so there is no experiment to run.
        if (selection == null)
            throw new IllegalStateException();
        // The cast relies on isEnabled having required exactly one IExperiment.
        final IExperiment experiment = (IExperiment) selection.getFirstElement();

        // Only an Experiment with no active object class is rejected with an error dialog; other
        // IExperiment kinds go straight on.
        if (experiment instanceof Experiment && ((Experiment) experiment).getActiveObjectClass() == null) {
            MessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    DialogMessages.error,
                    DialogMessages.noActiveObjectClassForRun);
            return;
        }

        // The run is queued on the UI thread, so it starts after the current event handling
        // returns; Display.getCurrent() expects this method to be called on the UI thread.
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                RunExperimentAction.runExperiment(experiment);
            }
        });
    }

    /* (non-Javadoc)
     * Implementation of ISelectionChangedListener interface method
     * @see ISelectionChangedListener interface method
     */
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection sel = event.getSelection();
        if (sel instanceof StructuredSelection)
            selection = (StructuredSelection) sel;
        else
            selection = new StructuredSelection(); //empty
    }

    @Override
    public boolean isEnabled() {
        // Disabled until the first selection event, since selection is still null then.
        if (selection == null || selection.size() != 1)
            return false;

        // With exactly one element selected, the action is enabled only when that element is an
        // experiment.
        return selection.getFirstElement() instanceof IExperiment;
    }

}
