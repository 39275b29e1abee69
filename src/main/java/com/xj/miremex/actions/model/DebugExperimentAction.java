package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Model | Debug: builds the model of the selected element and debugs one of its experiments
 * through the debug support, which a debug bundle offers as an OSGi service of type
 * {@link IDebugSupport}. Without one, debugging is not available and the user is told so.
 */
public class DebugExperimentAction extends Action {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final IWorkbenchWindow window;

    public DebugExperimentAction(IWorkbenchWindow window) {
        this.window = window;
        setId("com.xj.miremex.actions.model.DebugExperimentAction"); //$NON-NLS-1$
        setText(ActionLabels.debug);
        setToolTipText(ActionLabels.debugToolTip);
        setImageDescriptor(im.findImage("icons/etool16/Debug_co.gif")); //$NON-NLS-1$
        setActionDefinitionId("com.xj.miremex.commands.DebugCommand"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        IExperiment experiment = RunExperimentAction.chooseExperiment(window, UiMessages.NO_EXPERIMENT_DEBUG_MESSAGE);
        if (experiment != null) {
            debugExperiment(experiment);
        }
    }

    /**
     * The debug support registered as an OSGi service, or null when no debug bundle offers one.
     */
    public static IDebugSupport getDebugSupport() {
        Bundle bundle = MireMexUIPlugin.getDefault().getBundle();
        BundleContext context = bundle == null ? null : bundle.getBundleContext();
        if (context == null) {
            return null;
        }
        ServiceReference<IDebugSupport> reference = context.getServiceReference(IDebugSupport.class);
        return reference == null ? null : context.getService(reference);
    }

    /**
     * Builds the experiment's model and starts debugging the experiment through the debug support.
     * A plain experiment without an agent type is refused with a message.
     */
    public static void debugExperiment(final IExperiment experiment) {
        final IDebugSupport debugSupport = getDebugSupport();
        if (debugSupport == null) {
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    UiMessages.NO_EXPERIMENT_TITLE, ActionLabels.debugNotAvailableMessage);
            return;
        }
        if (!RunExperimentAction.prepareStart(experiment, DialogMessages.noActiveObjectClassForDebug)) {
            return;
        }
        debugSupport.setupDebugView();
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) {
                    debugSupport.startDebugging(monitor, experiment);
                }
            });
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return;
        } catch (InterruptedException e) {
            return;
        }
        Engine engine = new Engine();
        engine.start();
        RunExperimentAction.started(experiment, engine);
    }
}
