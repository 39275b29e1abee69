package com.xj.miremex.actions.help;

import com.miremex.ui.UpdateChecker;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Checks the update site for a newer build of the user's edition, in the background; the result
 * is shown also when there is no newer build.
 */
public class CheckForUpdatesAction extends Action implements ActionFactory.IWorkbenchAction {

	public CheckForUpdatesAction() {
		setId("com.xj.miremex.actions.help.CheckForUpdatesAction"); //$NON-NLS-1$
		setText(HelpMessages.checkForUpdatesText);
	}

	@Override
	public void run() {
		Job job = new Job(HelpMessages.checkingForUpdates) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				new UpdateChecker(true).checkForUpdates();
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	@Override
	public void dispose() {
	}
}
