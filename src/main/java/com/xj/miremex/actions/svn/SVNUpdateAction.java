/*
 * Updates the selected model's working copy to the head revision, then lets the user resolve each
 * file still in conflict. selectionChanged keeps the model and its repository URL while exactly
 * one working-copy model is selected. run reads both later. An authentication failure asks for new
 * credentials and runs the same update again. Only a finished update refreshes the model's
 * revision label and reloads it.
 */
package com.xj.miremex.actions.svn;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.OpenModelAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.actions.model.team.UpdateAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.svn.handlers.StatusHandler;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ConflictChoiceDialog;
import com.miremex.ui.SvnCommitDialog;
import com.miremex.ui.SvnService;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Updates the selected model's working copy from SVN: the model is saved, its folder updated to
 * the head revision, each file left in conflict resolved as the user chooses, and the model opened
 * again from its updated file. Enabled for one selected model whose folder is a working copy.
 */
public class SVNUpdateAction extends AbstractSelectionListenerAction {

	/**
	 * Set only when selectionChanged enables the action, so run can rely on it.
	 */
	private Model model;
	/**
	 * The working copy's repository URL, shown when the user is asked for new credentials.
	 */
	private SVNURL repositoryUrl;

	public SVNUpdateAction(IWorkbenchWindow window) {
		super(window);
		setId("com.xj.miremex.actions.svn.SVNUpdateAction"); //$NON-NLS-1$
		setText(ActionLabels.UPDATE_TEXT);
		setToolTipText(ActionLabels.UPDATE_TOOLTIP);
		setImageDescriptor(im.findImage("Update", //$NON-NLS-1$
				ImageManager.ImageType.TOOLBAR, false));
		setEnabled(false);
	}

	@Override
	public void run() {
		if (!TeamFeatureCheck.isAvailable(window.getShell())) {
			return;
		}
		Assert.isNotNull(model);
		// Unsaved edits are written first, so the update works on the files on disk. A declined or
		// failed save ends the action.
		if (!SaveAction.saveDirtyModel(model)) {
			return;
		}
		SvnService svnService = SvnService.getInstance();
		final File modelFolder = new File(model.getModelFolder());
		// One runnable is reused on every pass of the retry loop.
		UpdateRunnable updateRunnable = new UpdateRunnable(modelFolder);
		boolean retry;
		boolean updated = false;
		// The loop repeats only after an authentication failure for which the user gave two
		// credentials. Any other outcome, success included, ends it.
		do {
			retry = false;
			try {
				new ProgressMonitorDialog(window.getShell()).run(true, false, updateRunnable);
				updated = true;
			} catch (InvocationTargetException e) {
				final Throwable cause = e.getCause();
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
				// Without a repository URL there is nothing to prompt with, so the authentication
				// error goes to the generic SVN error branch.
				if (cause instanceof SVNAuthenticationException && repositoryUrl != null) {
					// New credentials from the user run the update again.
					String[] credentials = SvnCommitDialog.promptSvnUrl(
							repositoryUrl, svnService.getUserName(), svnService.getPassword());
					// The two entries are the user name and the password, in the order that
					// setCredentials takes them.
					if (credentials != null && credentials.length == 2) {
						retry = true;
						svnService.setCredentials(credentials[0], credentials[1]);
					} else {
						SvnCommitDialog.showError(window.getShell(), (SVNException) cause);
					}
				} else if (cause instanceof SVNException) {
					SvnCommitDialog.showError(window.getShell(), (SVNException) cause);
				} else {
					MessageDialog.openError(window.getShell(), UiMessages.errorTitle, cause.getMessage());
				}
			} catch (InterruptedException e) {
				// Reached when the update was cancelled. updated stays false, so the model is
				// neither relabelled nor reloaded.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		} while (retry);

		// Runs only after an update that finished, so a failed or cancelled one leaves the open
		// model as it was.
		if (updated) {
			updateRevision(model, svnService.getInfo(modelFolder));
			UpdateAction.reloadWorkspaceModel(model);
		}
	}

	/**
	 * Shows the revision of the working copy on the model, as commit and check-out do: revision,
	 * date and author.
	 */
	private static void updateRevision(Model model, SVNInfo info) {
		// With no info or no committed date the label keeps its old value. Otherwise it reads as
		// the revision number, the formatted date and the author, separated by spaces.
		if (info != null && info.getCommittedDate() != null) {
			model.setSvnFileRevision(String.format("%s %s %s", info.getCommittedRevision().getNumber(), //$NON-NLS-1$
					OpenModelAction.SVN_LABEL_FORMAT.format(info.getCommittedDate()), info.getAuthor()));
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		boolean enabled = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model selModel = models.get(0);
			// A null info marks a folder that is not a working copy. The action is disabled for
			// it.
			final SVNInfo info = SvnService.getInstance().getInfo(new File(selModel.getModelFolder()));
			enabled = (info != null);
			if (enabled) {
				model = selModel;
				// Kept for the credential prompt in run.
				repositoryUrl = info.getURL();
			}
		}
		setEnabled(enabled);
	}

	/**
	 * Updates the folder to the head revision, then resolves each file left in conflict with the
	 * version that the user chooses for it.
	 */
	static class UpdateRunnable implements IRunnableWithProgress {

		private final File modelFolder;

		UpdateRunnable(File modelFolder) {
			this.modelFolder = modelFolder;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				SvnService svnService = SvnService.getInstance();
				svnService.update(modelFolder, monitor);
				// The status is read after the update, so it lists the conflicts that the update
				// left.
				StatusHandler status = svnService.getStatus(modelFolder);
				for (Map.Entry<File, SVNStatusType> entry : status.getOutgoingFilesMap().entrySet()) {
					// Only conflicted entries are offered. If the user makes no choice (null), the
					// file stays in conflict.
					if (SVNStatusType.STATUS_CONFLICTED.equals(entry.getValue())) {
						SVNConflictChoice choice = ConflictChoiceDialog.chooseConflictChoice(entry.getKey());
						if (choice != null) {
							svnService.resolve(entry.getKey(), choice);
						}
					}
				}
			} catch (SVNCancelException e) {
				// Cancellation maps to InterruptedException, which run logs without reloading.
				// This catch must come before the SVNException one, which would otherwise take it.
				throw new InterruptedException();
			} catch (SVNException e) {
				// Wrapped so that run's InvocationTargetException handler can tell authentication
				// and other SVN errors apart.
				throw new InvocationTargetException(e);
			}
		}
	}
}
