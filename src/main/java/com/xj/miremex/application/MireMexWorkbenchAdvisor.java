/*
 * Creates a window advisor for each workbench window and opens new windows in the model
 * perspective. The advisor made most recently is kept so that callers can reach its status line. A
 * static helper shows the support-expired notice on the active shell.
 */
package com.xj.miremex.application;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.miremex.ui.DialogMessages;
import com.miremex.ui.UiMessages;
import com.xj.miremex.perspectives.ModelPerspective;

/**
 * Workbench advisor of MireMex: its windows open in the model perspective and are set up by
 * MireMexWorkbenchWindowAdvisor.
 */
public class MireMexWorkbenchAdvisor extends WorkbenchAdvisor {

    /**
     * Replaced on every new window, so with several windows it refers to the last one created.
     */
    private MireMexWorkbenchWindowAdvisor windowAdvisor;

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        windowAdvisor = new MireMexWorkbenchWindowAdvisor(configurer);
        return windowAdvisor;
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return ModelPerspective.MODEL_PERSPECTIVE_ID;
    }

    /**
     * The status line of the last window opened.
     */
    public IStatusLineManager getStatusLineManager() {
        // Can only be called once a window has been created, because the field is set by
        // createWorkbenchWindowAdvisor.
        return windowAdvisor.getStatusLineManager();
    }

    public static void showSupportExpiredDialog() {
        // The dialog is parented to whichever shell of the default display is currently active.
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), UiMessages.APP_TITLE, DialogMessages.supportExpired);
    }
}
