package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Model | Run: builds the model of the selected element and runs one of its experiments on the
 * engine. A model with several experiments asks which one. One experiment runs at a time: starting
 * another stops the one running, and {@link StopAction} stops it.
 */
public class RunExperimentAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /** The engine of the experiment running, or null. */
    private static Engine engine;

    /** The experiment running, or null. */
    private static IExperiment runningExperiment;

    private final IWorkbenchWindow window;

    public RunExperimentAction(IWorkbenchWindow window) {
        this.window = window;
        setId("com.xj.miremex.actions.model.RunExperimentAction"); //$NON-NLS-1$
        setText(ActionLabels.run);
        setToolTipText(ActionLabels.runToolTip);
        setImageDescriptor(im.findImage("icons/etool16/Run_co.gif")); //$NON-NLS-1$
        setActionDefinitionId("com.xj.miremex.commands.RunCommand"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        IExperiment experiment = chooseExperiment(window, UiMessages.NO_EXPERIMENT_RUN_MESSAGE);
        if (experiment != null) {
            runExperiment(experiment);
        }
    }

    /**
     * Builds the experiment's model and runs the experiment. A plain experiment without an agent
     * type to run is refused with a message.
     */
    public static void runExperiment(IExperiment experiment) {
        if (!prepareStart(experiment, DialogMessages.noActiveObjectClassForRun)) {
            return;
        }
        Engine newEngine = new Engine();
        newEngine.start();
        started(experiment, newEngine);
    }

    /**
     * Applies the edit in progress, stops the experiment running and builds the model of the one
     * to start.
     *
     * @param noAgentTypeMessage the message shown when a plain experiment has no agent type
     * @return whether the experiment may start
     */
    static boolean prepareStart(IExperiment experiment, String noAgentTypeMessage) {
        ActionUtilities.applyChanges();
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        if (experiment instanceof Experiment && ((Experiment) experiment).getActiveObjectClass() == null) {
            MessageDialog.openError(shell, DialogMessages.error, noAgentTypeMessage);
            return false;
        }
        stopExperiment();
        BuildJob job = new BuildJob(Collections.singletonList(experiment.getModel()), Display.getCurrent(), false, experiment);
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        return job.isOk();
    }

    /**
     * Records the experiment as running on the engine and says so on the status line.
     */
    static void started(IExperiment experiment, Engine newEngine) {
        engine = newEngine;
        runningExperiment = experiment;
        showStatus(ActionLabels.experimentRunningFormat, experiment);
        StopAction.updateAll();
    }

    /**
     * Whether an experiment is running.
     */
    static boolean isRunning() {
        return engine != null && engine.isRunning();
    }

    /**
     * Stops the experiment running, if any.
     */
    static void stopExperiment() {
        if (engine == null) {
            return;
        }
        engine.stop();
        IExperiment stopped = runningExperiment;
        engine = null;
        runningExperiment = null;
        showStatus(ActionLabels.experimentStoppedFormat, stopped);
        StopAction.updateAll();
    }

    private static void showStatus(String format, IExperiment experiment) {
        IStatusLineManager statusLine = MireMexApplication.getStatusLineManager();
        if (statusLine != null) {
            statusLine.setMessage(String.format(format, experiment.getName(), experiment.getModel().getName()));
        }
    }

    /**
     * The experiment to start from the window's selection: that of the model of the selected
     * element, asked for when the model has several. Experiments excluded from the build are not
     * offered.
     *
     * @param noExperimentMessage the message shown when the selection gives no experiment
     * @return the experiment, or null when there is none or the user cancels
     */
    static IExperiment chooseExperiment(IWorkbenchWindow window, String noExperimentMessage) {
        List<IExperiment> experiments = new ArrayList<IExperiment>();
        for (Model model : ActionUtilities.getSelectedModels(window.getSelectionService().getSelection())) {
            for (Experiment experiment : model.getExperiments()) {
                if (!experiment.isExcludeFromBuild()) {
                    experiments.add(experiment);
                }
            }
            break;
        }
        if (experiments.isEmpty()) {
            MessageDialog.openInformation(window.getShell(), UiMessages.NO_EXPERIMENT_TITLE, noExperimentMessage);
            return null;
        }
        if (experiments.size() == 1) {
            return experiments.get(0);
        }
        ListDialog dialog = new ListDialog(window.getShell());
        dialog.setTitle(ActionLabels.chooseExperimentTitle);
        dialog.setMessage(ActionLabels.chooseExperimentMessage);
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        dialog.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((AbstractModelElement) element).getName();
            }
        });
        dialog.setInput(experiments);
        dialog.setInitialSelections(new Object[] { experiments.get(0) });
        if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
            return null;
        }
        return (IExperiment) dialog.getResult()[0];
    }
}
