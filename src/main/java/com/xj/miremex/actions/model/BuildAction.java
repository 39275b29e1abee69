/*
 * On run, pending changes are applied, then a copy of the inherited models collection goes to
 * BuildJob, which the progress service runs under the busy cursor; job failures and interruptions
 * are only logged.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Model | Build: generates and compiles the models of the selected elements with
 * {@link BuildJob}, under the busy cursor. Enabled while the selection holds an element of a model.
 */
public class BuildAction extends AbstractModelsAction {

    public BuildAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.model.BuildAction"); //$NON-NLS-1$
        setText(ActionLabels.buildText);
        setToolTipText(ActionLabels.buildToolTip);
        setImageDescriptor(im.findImage("Build", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
        // The boolean picks the greyed variant of the same image for the disabled state.
        setDisabledImageDescriptor(im.findImage("Build", ImageManager.ImageType.TOOLBAR, false)); //$NON-NLS-1$
        setActionDefinitionId("com.xj.miremex.commands.BuildCommand"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        if (models.isEmpty()) {
            return;
        }
        // Copied so the job keeps a fixed list if the selection changes meanwhile; getCurrent
        // gives the display of the calling UI thread.
        BuildJob job = new BuildJob(new ArrayList<>(models), Display.getCurrent());
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the job arrive here wrapped; the user sees no dialog.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
