package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Model | Stop: stops the experiment that {@link RunExperimentAction} or
 * {@link DebugExperimentAction} started. Enabled while an experiment runs.
 */
public class StopAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /** The stop actions of the open windows, told when an experiment starts or stops. */
    private static final List<StopAction> instances = new CopyOnWriteArrayList<StopAction>();

    private final IWorkbenchWindow window;

    public StopAction(IWorkbenchWindow window) {
        this.window = window;
        setId("com.xj.miremex.actions.model.StopAction"); //$NON-NLS-1$
        setText(ActionLabels.stopText);
        setToolTipText(ActionLabels.stopToolTip);
        setImageDescriptor(im.findImage("icons/etool16/Terminate_co.gif")); //$NON-NLS-1$
        setActionDefinitionId("com.xj.miremex.commands.StopCommand"); //$NON-NLS-1$
        setEnabled(RunExperimentAction.isRunning());
        instances.add(this);
    }

    @Override
    public void run() {
        RunExperimentAction.stopExperiment();
    }

    /**
     * Enables the stop actions of the windows still open while an experiment runs, and disables
     * them otherwise; the actions of closed windows are forgotten.
     */
    static void updateAll() {
        final boolean running = RunExperimentAction.isRunning();
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                for (StopAction action : instances) {
                    if (action.window.getShell() == null || action.window.getShell().isDisposed()) {
                        instances.remove(action);
                    } else {
                        action.setEnabled(running);
                    }
                }
            }
        });
    }
}
