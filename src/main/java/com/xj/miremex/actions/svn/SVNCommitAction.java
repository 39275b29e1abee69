/*
 * Commits the selected model's folder to Subversion as an Eclipse workbench action. run first gets
 * license content in one of several modes and stops unless the license flags and product type
 * allow the feature. It then saves the model, reads working-copy status in a StatusRunnable, lets
 * the user pick files in a commit wizard, and commits them in a CommitRunnable. selectionChanged
 * must have run first, since it sets the model and repositoryUrl that run uses, and prepareCommit
 * fills the file arrays and message that CommitRunnable reads. An authentication failure in either
 * SVN phase prompts for credentials and reruns that phase.
 */
package com.xj.miremex.actions.svn;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.OpenModelAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.internal.wizards.svn.handlers.StatusHandler;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ActionLabels2;
import com.miremex.ui.CommitPage;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.FileNode;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.LicenseResponse;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PackedString;
import com.miremex.ui.PageHostWizard;
import com.miremex.ui.PersistentWizardDialog;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.SvnCommitDialog;
import com.miremex.ui.SvnService;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNStatusType;

public class SVNCommitAction extends AbstractSelectionListenerAction {

	/**
	 * Set only when a selection enables the action; a later selection that disables it leaves the
	 * previous value in place.
	 */
	private Model model;
	/**
	 * Filled by prepareCommit from the wizard's nodes; every node with a status lands here, so
	 * unversioned and missing files are also in this array.
	 */
	private File[] changedFiles;
	private File[] unversionedFiles;
	private File[] missingFiles;
	private FileNode[] fileNodes;
	/**
	 * Taken from the commit page after the wizard closes, whether or not the user pressed OK.
	 */
	private String commitMessage;
	/**
	 * Working-copy URL of the selected model's folder; when null, authentication failures show an
	 * error instead of a credentials prompt.
	 */
	private SVNURL repositoryUrl;

	public SVNCommitAction(IWorkbenchWindow window) {
		super(window);
		setId("com.xj.miremex.actions.svn.SVNCommitAction");
		setText(ActionLabels.COMMIT_TEXT);
		setToolTipText(ActionLabels.COMMIT_TOOLTIP);
		setImageDescriptor(im.findImage("Commit",
				ImageManager.ImageType.TOOLBAR, false));
		// Stays disabled until selectionChanged finds exactly one model whose folder has SVN info.
		setEnabled(false);
	}


	@Override
	public void run() {
		try {
			LicenseContent content = null;
			// retry until license content is obtained
			while (content == null) {
try {

// Modes 1 and 4 take the content of the current license as it is.
if ( PreferenceHolder.getMode() == 1
		|| PreferenceHolder.getMode() == 4) {
	content = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();
} else if ( PreferenceHolder.getMode() == 3 ) {
	// Mode 3 checks a stored license: the signature in mds must verify over msg, and the hardware
	// hash in the deserialized LData must match this host. Any mismatch throws a bare Exception
	// that the catch below handles.
	License l = LicenseManager.getInstance().getLicense();
	byte[] mds = DatatypeConverter.parseHexBinary(l.getMds());
	byte[] msg = DatatypeConverter.parseHexBinary(l.getMsg());
	Signature verifier = Signature.getInstance(new PackedString(new long[] {
			-3324808917914538811L,
			-3115036010294539395L,
			4790671793363594163L}).toString());
	PublicKey publicKey = PublicKeyProvider.getPublicKey();
	// With no public key the signature check is skipped and the data is used unverified.
	if ( publicKey != null ) {
		verifier.initVerify(publicKey);
		verifier.update(msg);
		if ( !verifier.verify(mds) ) throw new Exception();
	}
	byte[] ldata = DatatypeConverter.parseHexBinary(l.getLdata());
	LData c = (LData)
		(new ObjectInputStream(new ByteArrayInputStream(ldata))).
			readObject();
	HIA hi = HIA.getInstance();
	// The hardware comparison runs only when HIA.getInstance returns an instance.
	if ( hi != null) {
		final byte[] hid = hi.getHostInfo();
		if ( !Arrays.equals(hid, c.getHardwareInformationHash()) ) throw new Exception();
	}
	content = new LicenseContent();
	content.setExtra(c);
} else if ( PreferenceHolder.getMode() == 2 ) {
	// Mode 2 runs a challenge with a dongle: a random nonce is sent for signing, the signature is
	// checked, and a second request returns the license content.
	KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
	DongleProtocol protocol = new DongleProtocol(keyFactory);
	StringBuilder nonceBuilder = new StringBuilder();
	Random r = new Random();
	// Builds a 40-character nonce where each character is a decimal digit from 0 to 9.
	for (int i=0; i < 40; ++i) nonceBuilder.append(r.nextInt(10));
	final String nonce = nonceBuilder.toString();
	SignedRequest r1 = new SignedRequest(nonce.getBytes());
	r1.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
	protocol.send(r1);
	final byte[] signature = r1.getSignature();
	final Signature verifier = Signature.getInstance(new PackedString(new long[] {
			-3324808917914538811L,
			-3115036010294539395L,
			4790671793363594163L}).toString());
	PublicKey publicKey = PublicKeyProvider.getPublicKey();
	if ( publicKey != null ) {
		verifier.initVerify(publicKey);
		verifier.update(nonce.getBytes());
		if ( !verifier.verify(signature) ) throw new Exception();
	}
	LicenseResponse r2 = new LicenseResponse(false);
	r2.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
	protocol.send(r2);
	content = r2.getContent();
} else {
	throw new Exception(DialogMessages.LICENSE_MODE_ERROR);
}
} catch (Exception e) {
	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

	final int c = LimitationChecker.openChoiceDialog();
	switch (c) {
		// OK resolves a class and a static method taking an int by reflection and calls it with 0;
		// a failure there is rethrown as IllegalStateException.
		case IDialogConstants.OK_ID:
			// class and method names are packed and resolved reflectively
			try {
				final Class<?> globals = Class.forName(new PackedString(new long[] {
						-4245313438466783589L,
						3817369350433706829L,
						-1333480530263546341L}).toString());
				final Method m = globals.getMethod(
						new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(),
						int.class);
				m.invoke(null,0);
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				throw new IllegalStateException(t);
			}
			break;
		case IDialogConstants.CANCEL_ID:
			// On cancel the exit dialog is shown in every mode except 2.
			if (PreferenceHolder.getMode() != 2)
				LimitationChecker.showExitDialog();
			break;
		}
}
}
{
// The feature is allowed only when bit 4 or bit 8 of the modification mask is set and the product
// type is 74. For example, a mask of 12 passes because 12 & 4 is 4, while a mask of 1 fails both
// tests and shows the limit dialog. A null or non-LData extra throws into the outer catch.
long modification = ((LData)content.getExtra()).getModification();
if ( ((modification & 4L)!=4L && (modification & 8L)!=8L)
			|| com.xj.miremex.ui.LicenseManager.getProductType() != 74 ) {
	MessageDialog.openInformation(
		window.getShell(),
		"MireMex",
		DialogMessages.LIMIT_EXCEEDED);
	return;
}}
		} catch (Exception e) {
			// Handles errors from the flag check and the IllegalStateException raised inside the
			// retry loop, with the same choice dialog as the inner handler.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

			final int c = LimitationChecker.openChoiceDialog();
			switch (c) {
				case IDialogConstants.OK_ID:
					try {
						final Class<?> globals = Class.forName(new PackedString(new long[] {
								-4245313438466783589L,
								3817369350433706829L,
								-1333480530263546341L}).toString());
						final Method m = globals.getMethod(
								new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(),
								int.class);
						m.invoke(null,0);
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
					break;
				case IDialogConstants.CANCEL_ID:
					if (PreferenceHolder.getMode() != 2)
						LimitationChecker.showExitDialog();
					break;
				}
		}
		// The model comes from selectionChanged.
		Assert.isNotNull(model);
		boolean ok;

		// Dirty changes are saved first so the status reflects them; a false result aborts the
		// commit.
		if (!SaveAction.saveDirtyModel(model)) {
			return;
		}
		
		StatusRunnable statusRunnable;
		StatusHandler statusHandler = null;
		CommitRunnable commitRunnable = null;
 
		SvnService svnService = SvnService.getInstance();

		// Status is read on the UI thread (fork false), and the progress dialog cannot be
		// cancelled.
		statusRunnable = new StatusRunnable(new File(model.getModelFolder()));
		boolean prepareStatus;
		// The status phase repeats only after an authentication failure for which the user
		// returned exactly two credential strings, username then password.
		do {
			prepareStatus = false;
			try {
				PlatformUI.getWorkbench().getProgressService().run(false, false, statusRunnable);
			} catch (InvocationTargetException e) {
				final Throwable cause = e.getCause();
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
				if (cause instanceof SVNAuthenticationException) {
					SVNAuthenticationException ae = (SVNAuthenticationException) cause;
					if ( repositoryUrl != null ) {
						String[] credentials = SvnCommitDialog.promptSvnUrl(
								repositoryUrl, svnService.getUserName(), svnService.getPassword());
						if (credentials != null && credentials.length == 2) {
							prepareStatus = true;
							svnService.setCredentials(credentials[0], credentials[1]);
						} else
							SvnCommitDialog.showError(window.getShell(), ae);
					} else
						SvnCommitDialog.showError(window.getShell(), ae);
				} else if (cause instanceof SVNException) {
					SvnCommitDialog.showError(window.getShell(), (SVNException) cause);
				} else {
					MessageDialog.openError(window.getShell(), UiMessages.errorTitle, cause.getMessage());
				}
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				prepareStatus = false;
			}
		} while (prepareStatus);
		// A null handler means the status read failed or was interrupted, so there is nothing to
		// commit.
		statusHandler = statusRunnable.getStatusHandler();
		if ( statusHandler == null ) return;

		boolean commit, prepareCommit;
		// The wizard runs only once; a credentials retry below commits the same selection again.
		commit = prepareCommit(model.getModelFolder(), statusHandler);
		do {
			ok = true;
			prepareCommit = false;
			try {
				if (commit) {
					// The commit runs forked in a modal progress dialog without a cancel button.
					ProgressMonitorDialog progress = new ProgressMonitorDialog(window.getShell());
					commitRunnable = new CommitRunnable();
					progress.run(true, false, commitRunnable);
				}
			} catch (InvocationTargetException e) {
				ok = false;
				final Throwable cause = e.getCause();
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
				if (cause instanceof SVNAuthenticationException) {
					SVNAuthenticationException ae = (SVNAuthenticationException) cause;
					if ( repositoryUrl != null ) {
						String[] credentials = SvnCommitDialog.promptSvnUrl(
								repositoryUrl, svnService.getUserName(), svnService.getPassword());
						if (credentials != null && credentials.length == 2) {
							prepareCommit = true;
							svnService.setCredentials(credentials[0], credentials[1]);
						} else
							SvnCommitDialog.showError(window.getShell(), ae);
					} else
						SvnCommitDialog.showError(window.getShell(), ae);
				} else if (cause instanceof SVNException) {
					SvnCommitDialog.showError(window.getShell(), (SVNException) cause);
				} else {
					MessageDialog.openError(window.getShell(), UiMessages.errorTitle, cause.getMessage());
				}
			} catch (InterruptedException e) {
				ok = false;
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			} finally {
				// The revision label is updated only after a run without errors; commitRunnable
				// stays null when the user did not confirm the commit.
				if (ok && commitRunnable != null) {
					SVNCommitInfo commitInfo = commitRunnable.getCommitInfo();
					if (commitInfo != null) {
						updateRevision(model, commitInfo);
					}
				}
			}
		} while (prepareCommit);
	}

	/**
	 * Builds a file tree rooted at the model folder and opens the commit wizard, or shows a
	 * no-changes message. On OK it sorts the chosen nodes into the three arrays, skipping nodes
	 * without a status. For example, an UNVERSIONED node goes into both unversionedFiles and
	 * changedFiles. Returns whether the user confirmed.
	 */
	private boolean prepareCommit(String modelRoot, StatusHandler statusHandler) {
		boolean commited = false;
		if (statusHandler.hasOutGoingChanges()) {
			FileNode fileNode = new FileNode(new File(modelRoot), SVNNodeKind.DIR);
			formFilesTree(fileNode, statusHandler.getOutgoingFilesMap(),
					statusHandler.getMissingFilesList(), statusHandler.getFilesKindMap());
			commited = showCommitDialog(fileNode);
		} else {
			MessageDialog.openInformation(window.getShell(), ActionLabels2.NO_CHANGES_TITLE, ActionLabels2.NO_CHANGES_MESSAGE);
		}
		List<File> changedList = new ArrayList<File>();
		List<File> unversionedList = new ArrayList<File>();
		List<File> missingList = new ArrayList<File>();
		if (commited) {
			// fileNodes was set by showCommitDialog from the commit page.
			for (int i = 0; i < fileNodes.length; i++) {
				if ( fileNodes[i].getStatus() != null ) {
					if (SVNStatusType.STATUS_UNVERSIONED.equals(fileNodes[i].getStatus())) {
						unversionedList.add(fileNodes[i].getFile());
					}
					if (SVNStatusType.STATUS_MISSING.equals(fileNodes[i].getStatus())) {
						missingList.add(fileNodes[i].getFile());
					}
					changedList.add(fileNodes[i].getFile());
				}
			}
			changedFiles = changedList.toArray(new File[changedList.size()]);
			unversionedFiles = unversionedList.toArray(new File[unversionedList.size()]);
			missingFiles = missingList.toArray(new File[missingList.size()]);
		}
		return commited;
	}


	/**
	 * Sets the model's SVN label to revision, formatted date and author separated by spaces, so
	 * revision 42 gives a label starting with "42 ". The model tree view is refreshed only if it
	 * is open.
	 */
	public void updateRevision(Model model, SVNCommitInfo info) {
		if ( info != null) {
			model.setSvnFileRevision(String.format("%s %s %s", info.getNewRevision(),
					OpenModelAction.SVN_LABEL_FORMAT.format(info.getDate()), info.getAuthor()));
			IViewPart view = window.getActivePage().findView(
					"com.xj.miremex.views.modeltree.ModelTreeView");
			if ( view != null )
				((ModelTreeView)view).getViewer().refresh();
		}
	}

	/**
	 * Recursively fills parent's children: entries on disk come from listing the folder, and
	 * deleted or missing entries whose parent path equals this folder are added from the status
	 * data.
	 */
	private void formFilesTree(final FileNode parent, final HashMap<File, SVNStatusType> statusMap, 
			final List<File> missingList, final HashMap<File, SVNNodeKind> kindMap) {
		final List<FileNode> children = new ArrayList<FileNode>();

		parent.getFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Skips any path ending in ".svn", compared in lower case.
				if ( !file.getPath().toLowerCase().endsWith(".svn")) {
					FileNode fileNode = new FileNode(file,file.isFile()?SVNNodeKind.FILE:SVNNodeKind.DIR);
					SVNStatusType status = statusMap.get(file);
					// A file with no entry of its own takes the parent's status, so the contents
					// of an unversioned folder count as unversioned.
					if ( status == null )
						status = parent.getStatus();
					// Files with no status are dropped, but directories are always kept so their
					// subtrees can hold changes.
					if (status != null || file.isDirectory()) {
						fileNode.setParent(parent);
						fileNode.setStatus(status);
						children.add(fileNode);
					}
					if (file.isDirectory()) {
						formFilesTree(fileNode, statusMap, missingList, kindMap);
					}
				}
				// The filter is used only for its side effects; returning false keeps the array
				// that listFiles returns empty.
				return false;
			}
		});

		// Deleted entries no longer exist on disk, so the listing cannot find them, and they are
		// added here by comparing the parent path strings.
		for (File file: statusMap.keySet()) {
			if ( SVNStatusType.STATUS_DELETED.equals(statusMap.get(file)) &&
					parent.getFile().getPath().equals(file.getParent())) {
				FileNode fileNode = new FileNode(file, kindMap.get(file), SVNStatusType.STATUS_DELETED);
				fileNode.setParent(parent);
				children.add(fileNode);
				System.out.println("SVNCommitAction.formFilesTree(...).new FileFilter() {...}.accept() "+fileNode);
			}
		}
		// Missing files are added the same way, using the kind recorded for them in kindMap.
		for (File file: missingList) {
			if ( parent.getFile().getPath().equals(file.getParent()) ) {
				FileNode fileNode = new FileNode(file, kindMap.get(file), SVNStatusType.STATUS_MISSING);
				fileNode.setParent(parent);
				children.add(fileNode);
				System.out.println("SVNCommitAction.formFilesTree(...).new FileFilter() {...}.accept() "+fileNode);
			}
		}

		parent.setChildren(children.toArray(new FileNode[children.size()]));
	}


	/**
	 * Shows the commit wizard for the tree and stores the message and nodes it returns; the result
	 * is true only when the dialog returns Window.OK.
	 */
	private boolean showCommitDialog(FileNode fileNode) {
		CommitPage page = new CommitPage(fileNode, repositoryUrl != null ? repositoryUrl.toString() : null);
		PageHostWizard wizard = new PageHostWizard(page);
		PersistentWizardDialog dialog = new PersistentWizardDialog(window.getShell(), wizard);
		wizard.setDialog(dialog);
		boolean ok = dialog.open() == Window.OK;
		commitMessage = page.getCommitMessage();
		fileNodes = page.getFileNodes();
		return ok;		
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		boolean enabled = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model selModel = models.get(0);
			final SVNInfo info = SvnService.getInstance().getInfo(new File(selModel.getModelFolder()));
			enabled = (info != null);
			if ( enabled ) {
				model = selModel;
				repositoryUrl = info.getURL();
			}
		}
		setEnabled(enabled);
	}

	/**
	 * Deletes missing files and adds unversioned ones before committing changedFiles, so those
	 * changes are scheduled when the commit runs. A cancellation becomes InterruptedException and
	 * other SVN errors are wrapped for run's handler.
	 */
	class CommitRunnable implements IRunnableWithProgress {

		private SVNCommitInfo commitInfo;
		
		public CommitRunnable() {
			super();
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				for (File file : missingFiles) {
					SvnService.getInstance().delete(file, monitor);
				}
				for (File file : unversionedFiles) {
					SvnService.getInstance().add(file, monitor);
				}
				commitInfo = SvnService.getInstance().commit(changedFiles, commitMessage, monitor);
			} catch (SVNCancelException ce) {
				throw new InterruptedException();
			} catch (SVNException se) {
				throw new InvocationTargetException(se);
			}
		}

		public SVNCommitInfo getCommitInfo() {
			return commitInfo;
		}
		
	}

	/**
	 * Reads the working-copy status of one folder; the handler stays null if that fails, which
	 * makes run stop before the commit.
	 */
	class StatusRunnable implements IRunnableWithProgress {

		private File modelFolder;
		private StatusHandler statusHandler;
		
		public StatusRunnable(File modelFolder) {
			super();
			this.modelFolder = modelFolder;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				statusHandler = SvnService.getInstance().getStatus(modelFolder);
			} catch (SVNCancelException ce) {
				throw new InterruptedException();
			} catch (SVNException se) {
				throw new InvocationTargetException(se);
			}
		}

		public StatusHandler getStatusHandler() {
			return statusHandler;
		}
		
	}
}
