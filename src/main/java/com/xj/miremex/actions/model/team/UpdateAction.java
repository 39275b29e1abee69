/*
 * Runs a CVS update for a single shared model selected in the workbench, after first checking that
 * the current license allows it. selectionChanged records the selected model and its folder and
 * enables the action. run obtains license content by a route chosen by the license mode, checks
 * feature bits, saves the model and gets a repository password. It then hands off to
 * performCvsUpdate, which asks CVS for the model file's status, updates the model folder as that
 * status requires, and reloads the model in the workspace.
 */
package com.xj.miremex.actions.model.team;

import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.CvsFileStatus;
import com.miremex.ui.CvsUpdateOperation;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.KeyFactory2;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseResponse;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PackedString;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ProtectedInputDialog;
import com.miremex.ui.CvsStatusAction;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.RepositoryHistoryStore;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;

public class UpdateAction extends AbstractSelectionListenerAction{
	/**
	 * Set by selectionChanged only when the selection enables the action, so run works on the last
	 * enabled selection.
	 */
	private Model model;
	private String modelFolderPath;
	/**
	 * Supplies the shell for the license and password dialogs in run.
	 */
	private IWorkbenchWindow workbenchWindow;

	
	@Override
	public void run() {
		// the license must allow team features before the update runs
		try {
			LicenseContent content = null;
			// Loops until some mode yields license content; each failure goes to the catch below,
			// shows a choice dialog, and then the loop tries again.
			while (content == null) {
				try {
					if( PreferenceHolder.getMode() == 1 || PreferenceHolder.getMode() == 4){
						// The continue goes straight back to the loop test, which ends the loop
						// once getContent returned a non-null value.
						content = LicenseManager.getCurrentLicense().getContent();
						continue;
					} else if (PreferenceHolder.getMode() == 3) {

						License license = com.miremex.internal.application.licenseserver.LicenseManager
								.getInstance().getLicense();
						// The hex field mds holds a signature over the hex-decoded msg bytes; a
						// failed verify throws so the catch below handles it.
						byte[] m = DatatypeConverter.parseHexBinary(license.getMds());
						byte[] data = DatatypeConverter.parseHexBinary(license.getMsg());
						Signature s = Signature.getInstance(
								new PackedString(new long[]{ -3324808917914538811L,
										-3115036010294539395L, 4790671793363594163L }).toString());
						PublicKey key = PublicKeyProvider.getPublicKey();
						if( key != null ){
							s.initVerify( key );
							s.update(data);
							if(!s.verify(m)) throw new Exception();
						} 
						
						data = DatatypeConverter.parseHexBinary(license.getLdata());
						ObjectInputStream ois = new ObjectInputStream(
								new ByteArrayInputStream(data));
						// The license's ldata field is a serialized LData object; it supplies both
						// the hardware hash checked next and the modification bits read after the
						// loop.
						LData ldata = (LData) ois.readObject();
						
						HIA hia = HIA.getInstance();
						// When host information is available it must match the license's hardware
						// hash byte for byte, or the license is rejected.
						if( hia != null && !Arrays.equals(hia.getHostInfo(), ldata.getHardwareInformationHash())) {
							throw new Exception();
						}
						
						content = new LicenseContent();
						content.setExtra(ldata);

					} else if (PreferenceHolder.getMode() == 2) {
						
						KeyFactory2 keyFactory = KeyFactory2
								.forKey(DongleProtocol.DEFAULT_KEY);
						DongleProtocol dongleProtocol = new DongleProtocol(
								keyFactory);
						
						// random challenge that the dongle has to sign
						StringBuilder nonceSB = new StringBuilder();
						Random nonceRandom = new Random();

						// Builds a 40-digit decimal challenge, one Random digit per step, which
						// the dongle must sign so its reply cannot be reused from an earlier run.
						for(int i=0; i<40; i++){
							nonceSB.append( nonceRandom.nextInt(10) );
						}
						
						String nonce = nonceSB.toString();
							
						SignedRequest signedRequest = new SignedRequest( nonce.getBytes() );
						signedRequest.setClientKey(LicenseManager.clientKey);
						dongleProtocol.send(signedRequest);
						byte[] nonceOnDongle = signedRequest.getSignature();
						
						java.security.Signature s = java.security.Signature
								.getInstance( "SHA1withRSA" );
						PublicKey key = PublicKeyProvider.getPublicKey();
						if( key != null ){
							s.initVerify( key );
							s.update( nonce.getBytes() );
							// The dongle's signature over the challenge bytes is checked with
							// SHA1withRSA; only after it passes is the license content requested
							// from the dongle.
							if(!s.verify(nonceOnDongle)) throw new Exception();
						}
						
						LicenseResponse lResponse = new LicenseResponse( false );
						lResponse.setClientKey(LicenseManager.clientKey);
							
						dongleProtocol.send( lResponse );
							
						content = lResponse.getContent();

					} 				
					else {
						throw new Exception( DialogMessages.UNSUPPORTED_LICENSE_MODE );
					}
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Choice 0 calls a method loaded by reflection, and any failure there aborts
					// run with an IllegalStateException. Choice 1 shows the exit dialog except in
					// mode 2. Either way the loop then retries.
					int c = LimitationChecker.openChoiceDialog();
					switch (c) {
					case 0:
						try {
							Class clazz = Class
							.forName(
									new PackedString( new long[]{ -4245313438466783589L,
											3817369350433706829L,
											-1333480530263546341L, }).toString());
							Method m = clazz.getMethod( new PackedString(
									new long[]{ 6302221240974918402L,
											7343216803912882386L }).toString(), int.class);
							m.invoke(null, 0);
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),t);
							throw new IllegalStateException(t);
						}
						break;
					case 1:
						if( PreferenceHolder.getMode() != 2 ) LimitationChecker.showExitDialog();
						break;
					}
				}
			}
			
			// The modification value is read from the LData that was set as content's extra.
			long modification = ((LData) content.getExtra()).getModification();
			// Passes when bit 4 or bit 8 is set and the product type is 74. For example,
			// modification 12 (binary 1100) with product type 74 passes, while modification 3
			// fails and the feature dialog is shown.
			if( ((modification & 4) == 4 || (modification & 8) == 8) && (LicenseManager.getProductType() == 74) ){
			} else {
				MessageDialog.openInformation(workbenchWindow.getShell(), "MireMex", DialogMessages.FEATURE_NOT_LICENSED);
				return;
			}
		} catch (Exception e) {
			// Catches failures outside the retry loop, such as reading the modification bits, and
			// offers the same choice dialog.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			int c = LimitationChecker.openChoiceDialog();
			switch (c) {
			case 0:
				try {
					Class clazz = Class
					.forName(
							new PackedString( new long[]{ -4245313438466783589L,
									3817369350433706829L,
									-1333480530263546341L, }).toString());
					Method m = clazz.getMethod( new PackedString(
							new long[]{ 6302221240974918402L,
									7343216803912882386L }).toString(), int.class);
					m.invoke(null, 0);
				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),t);
					throw new IllegalStateException(t);
				}
				break;
			case 1:
				if( PreferenceHolder.getMode() != 2 ) LimitationChecker.showExitDialog();
				break;
			}
		}

		Assert.isNotNull(model);
		// Unsaved edits are written first so the update works on the file as it is on disk; if
		// saving fails or is refused, nothing is updated.
		if(!SaveAction.saveDirtyModel(model)) return;
		
		String root = CVSHelper.getRoot(modelFolderPath);
		// A stored password is reused without asking. Otherwise the user is prompted, and the
		// entered password is stored only for a repository not yet in the history.
		if(RepositoryHistoryStore.isAutosavePassword()) {
			performCvsUpdate(root, RepositoryHistoryStore.getRepositoryPassword(CVSRoot
					.parse(root)));
		} else {
			ProtectedInputDialog dlg = new ProtectedInputDialog(
					workbenchWindow.getShell(), root, 
							CVSHelper.getUserName(root), null);
			if(dlg.open()==Window.OK){
				String password = dlg.getFirstResult();
				if (!RepositoryHistoryStore.hasRepository(CVSRoot
						.parse(root))) {
					RepositoryHistoryStore.addRepositoryWithPassword(
							CVSRoot.parse(root), password);
				}
				performCvsUpdate(root,password);
			}
		}
	}

	/**
	 * The status run's boolean result starts the chain: a false result skips every update and the
	 * reload.
	 */
	private void performCvsUpdate(String root, String password) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		String modelFile = model.getFileName();
		File modelFolder = new File(modelFolderPath);
		File[] files = new File[] {new File(modelFile)};
		File[] treesToUpdate = new File[] {modelFolder};
		boolean needsMerge = true;
		if(root!=null){
			CvsStatusAction status = new CvsStatusAction(window.getShell(), CVSRoot.parse(root));
			status.setPassword(password);
			status.setLocalPath( this.modelFolderPath );
			status.setSelectedFiles(files);
			needsMerge = status.runWithBusyIndicator();
			CvsFileStatus update = status.getStatus();
			// A null status with a true result skips the switch but still reaches the reload
			// below, because null is not up_to_date.
			if(needsMerge && update!=null) {
				switch(update){
					case up_to_date:{
						MessageDialog.openInformation(window.getShell(), DialogMessages.UP_TO_DATE_TITLE, 
								DialogMessages.UP_TO_DATE_MESSAGE);
						break;}
					case locally_modifyed:
					case needs_merge: {
						// Local edits would be lost, so the user must confirm. Declining returns
						// at once, with no backup, no update and no reload.
						if(MessageDialog.openConfirm(window.getShell(),DialogMessages.OVERWRITE_CONFIRM_TITLE, 
								DialogMessages.OVERWRITE_CONFIRM_MESSAGE)){
							// Every file in the folder is renamed with the suffix first. The
							// clean-copy update then fetches fresh files, and restoreBackups
							// either deletes or reinstates the renamed copies.
							backupFiles(modelFolder, ".cvs.old");
							needsMerge = updateFilesFromCvs(root, password, 
									window, treesToUpdate, true);
							restoreBackups(needsMerge, modelFolder, ".cvs.old");
							break;
						} else {
							return;
						}
					}
					case needs_patch:
					case needs_checkout: {
						// Only needs_checkout asks for a clean copy; needs_patch updates without
						// overwriting.
						needsMerge = updateFilesFromCvs(root, password, 
								window, treesToUpdate, update!=CvsFileStatus.needs_patch);
						break;
					}
				}
			}
			if(needsMerge && update!=CvsFileStatus.up_to_date) {
				reloadWorkspaceModel(model);
			}
		}
	}

	/**
	 * Updates the whole model folder tree, creating new directories and pruning empty ones;
	 * overwrite sets the command's clean-copy flag. Returns the operation's boolean result.
	 */
	private boolean updateFilesFromCvs(String root, String password,
			IWorkbenchWindow window, File[] files, boolean overwrite) {
		CvsUpdateOperation cvsUpdate = new CvsUpdateOperation(
				window.getShell(), CVSRoot.parse(root));
		cvsUpdate.setPassword(password);
		cvsUpdate.setLocalPath( this.modelFolderPath );
		cvsUpdate.setFiles(files);
		((UpdateCommand) cvsUpdate.getCommand()).setBuildDirectories(true);
		((UpdateCommand) cvsUpdate.getCommand()).setPruneDirectories(true);
		((UpdateCommand) cvsUpdate.getCommand()).setCleanCopy(overwrite);
		return cvsUpdate.runWithBusyIndicator();
	}

	/**
	 * With restore true, meaning the update returned true, the suffixed backups are deleted.
	 * Otherwise each backup is renamed back to its original name.
	 */
	private static void restoreBackups(boolean restore, File modelFolder, final String extension) {
		if(restore) {
			for(File f : modelFolder.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(extension);
					}
				})) {
				f.delete();
			}
		} else {
			for(File f : modelFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(extension);
				}
			})) {
				String path = f.getPath();
				// Strips the suffix, for example model.mmx.cvs.old becomes model.mmx.
				String backupName = path.substring(0, path.length()-extension.length());
				f.renameTo(new File(backupName));
			}
		}
	}

	private static void backupFiles( File folder, String extension ) {
    	for( File f : folder.listFiles() ) {
    		// Directories and files that already carry the suffix are left alone, so a second
    		// backup does not stack suffixes such as .cvs.old.cvs.old.
    		if( f.isFile() && !f.getName().endsWith( extension ) ) {
    			f.renameTo( new File( f + extension ) );
    		}
    	}
	}

	/**
	 * Closes the model and opens it again from its file, which an update may have changed.
	 */
	public static void reloadWorkspaceModel(Model model) {
		MiremexWorkspace w = MiremexWorkspace.getWorkspace();
		String[] modelsToOpen = new String[] {model.getFileName()};
		// Removal is wrapped in a workspace transaction, and the finally block closes it even if
		// the removal throws.
		w.beginTransaction();
		try {
			w.removeModelElement(model);
		} finally {
			w.endTransaction();
		}
		// Reopens only the one model file. If the job fails or is interrupted, the error is logged
		// and the user is shown the file path to open it by hand.
		OpenProjectsJob job = new OpenProjectsJob(modelsToOpen, false, false); 
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(null, "MireMex", "The model could not be reopened after the update. Please open it again from " + modelsToOpen[0]);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(null, "MireMex", "The model could not be reopened after the update. Please open it again from " + modelsToOpen[0]);
		}
	}
	
	/**
	 * Creates <code>UpdateAction</code>.
	 */
	public UpdateAction(IWorkbenchWindow workbenchWindow){
		super(workbenchWindow);
		this.workbenchWindow = workbenchWindow;
		setId("com.xj.miremex.actions.model.team.UpdateAction");
		setText(ActionLabels.UPDATE_TEXT);
		setToolTipText(ActionLabels.UPDATE_TOOLTIP);
		// Starts disabled until selectionChanged sees a suitable selection.
		setEnabled(false);
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		super.selectionChanged(part, sel);
		boolean enabled = false;
		List selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		// Enabled only when exactly one model is selected and its folder is already shared in CVS;
		// any other selection disables the action and leaves the previous model fields in place.
		if(selectedModels.size()==1){
			Model selectedModel = (Model) selectedModels.get(0);
			enabled = CVSHelper.isAlreadyShared(selectedModel.getModelFolder());
			if(enabled) {
				model = selectedModel;
				modelFolderPath = model.getModelFolder();
			}
		}
		setEnabled(enabled);
	}
}
