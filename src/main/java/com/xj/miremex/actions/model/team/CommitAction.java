/*
 * Commits a model that is already under CVS to its repository, after first confirming that the
 * running license grants team features. run loops until license content is obtained from one of
 * several sources, checks its modification bits and product type, saves the model, and then gets a
 * repository password from the store or a prompt before handing off to commitModel. commitModel
 * asks CVS for the status of the model file. When that file is locally modified,
 * commitDirectoryFiles walks the model folder, and the small helpers add, update or commit each
 * file. selectionChanged sets the model and modelFolder fields that every later step reads, so a
 * shared model must be selected before run.
 */
package com.xj.miremex.actions.model.team;

import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.CvsUpdateOperation;
import com.miremex.ui.NewLocationWizard2;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.CommitPanel;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PackedString;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ProtectedInputDialog;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.CvsFileStatus;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.CvsStatusAction;
import com.miremex.ui.CvsAddDialog;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.RepositoryHistoryStore;
import com.miremex.ui.LicenseResponse;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;

/**
 * Action for committing a shared model to the CVS repository.
 */
public class CommitAction extends AbstractSelectionListenerAction {
    /**
     * Window given at construction; run uses its shell as the parent of the feature message and
     * the password prompt.
     */
    private IWorkbenchWindow window;
    /**
     * Folder of the selected model, set together with model in selectionChanged; it is the local
     * CVS path for every operation and the place where CVS/Entries is read.
     */
    private String modelFolder;
    /**
     * Model chosen by the last selection that enabled the action; a later selection that disables
     * the action does not clear it.
     */
    private Model model;

    /**
     * Starts disabled; selectionChanged enables it once exactly one shared model is selected.
     */
    public CommitAction(IWorkbenchWindow window) {
        super(window);
        this.window = window;
        setId("com.xj.miremex.actions.model.team.CommitAction"); //$NON-NLS-1$
        setText(ActionLabels.commitText);
        setToolTipText(ActionLabels.commitToolTip);
        setEnabled(false);
    }

    /**
     * Checks the license, saves the model and resolves the repository password before delegating
     * to commitModel. Returns early when the license lacks team features, the save does not go
     * through or the password prompt is cancelled.
     */
    @Override
    public void run() {
        // Obtain the current license and check that it allows team features
        try {
            LicenseContent licenseContent = null;
            // Retries until some source yields non-null content. Each failure is logged and the
            // user is asked how to proceed, so the loop ends only by obtaining content or by an
            // exception thrown out of the catch below.
            while (licenseContent == null) {
                try {
                    // Modes 1 and 4 go straight to the content of the current license at the end
                    // of this block. Any other mode must be 3 or 2, or the unknown-type exception
                    // leads to the choice dialog.
                    if (PreferenceHolder.getMode() != 1 && PreferenceHolder.getMode() != 4) {
                        if (PreferenceHolder.getMode() == 3) {
                            License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                            // The license server record carries a hex-encoded signature, signed
                            // message and serialized license data; malformed hex makes
                            // parseHexBinary throw, which is handled like any other failure.
                            byte[] signature = DatatypeConverter.parseHexBinary(license.getMds());
                            byte[] signedData = DatatypeConverter.parseHexBinary(license.getMsg());
                            // The signature algorithm name comes from a PackedString; the verifier
                            // checks the signed message against the signature using the provided
                            // public key.
                            Signature verifier = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
                                    -3115036010294539395L, 4790671793363594163L}).toString());
                            PublicKey key = PublicKeyProvider.getPublicKey();
                            if (key != null) {
                                verifier.initVerify(key);
                                verifier.update(signedData);
                                // A failed signature check throws, which sends control to the
                                // catch below and the choice dialog.
                                if (!verifier.verify(signature)) {
                                    throw new Exception();
                                }
                            }
                            byte[] serializedData = DatatypeConverter.parseHexBinary(license.getLdata());
                            // Deserializes the license data object; a stream error or a
                            // ClassCastException here also ends in the catch.
                            LData licenseData = (LData) new ObjectInputStream(new ByteArrayInputStream(serializedData)).readObject();
                            HIA hardwareInfo = HIA.getInstance();
                            // Binds the license to this machine: the host information must equal,
                            // byte for byte, the hardware hash stored in the license data.
                            if (hardwareInfo != null && !Arrays.equals(hardwareInfo.getHostInfo(), licenseData.getHardwareInformationHash())) {
                                throw new Exception();
                            }
                            // The content is built locally with the deserialized data as its
                            // extra, which is what the feature check after the loop reads.
                            licenseContent = new LicenseContent();
                            licenseContent.setExtra(licenseData);
                            // continue re-tests the loop condition, which is now false, so the
                            // loop ends.
                            continue;
                        }
                        // Challenge-response with a device: a fresh 40-character string of random
                        // digits 0 to 9 is sent in a signed request, and the signature read back
                        // must verify over those same bytes.
                        if (PreferenceHolder.getMode() == 2) {
                            KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                            DongleProtocol protocol = new DongleProtocol(keyFactory);
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            for (int i = 0; i < 40; i++) {
                                builder.append(random.nextInt(10));
                            }
                            String challenge = builder.toString();
                            SignedRequest request = new SignedRequest(challenge.getBytes());
                            request.setClientKey(LicenseManager.clientKey);
                            protocol.send(request);
                            // The signature is read from the request after send returns.
                            byte[] signature = request.getSignature();
                            Signature verifier = Signature.getInstance("SHA1withRSA");
                            PublicKey key = PublicKeyProvider.getPublicKey();
                            if (key != null) {
                                verifier.initVerify(key);
                                verifier.update(challenge.getBytes());
                                if (!verifier.verify(signature)) {
                                    throw new Exception();
                                }
                            }
                            // After the challenge verifies, a second exchange fetches the license
                            // content itself; a null content keeps the loop going.
                            LicenseResponse response = new LicenseResponse(false);
                            response.setClientKey(LicenseManager.clientKey);
                            protocol.send(response);
                            licenseContent = response.getContent();
                            continue;
                        }
                        // Only a mode other than 1, 2, 3 or 4 reaches this line.
                        throw new Exception(DialogMessages.unknownLicenseType);
                    }
                    // Modes 1 and 4 take their content from the current license.
                    licenseContent = LicenseManager.getCurrentLicense().getContent();
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    // Choice 0 makes a reflective call, on a class and method named by
                    // PackedStrings, with argument 0. If that call returns, the loop retries; if
                    // it throws, the error is wrapped in an IllegalStateException, which the outer
                    // catch receives. Choice 1 shows the exit dialog outside mode 2 and then
                    // retries; any other choice retries at once.
                    switch (LimitationChecker.openChoiceDialog()) {
                        case 0:
                            try {
                                Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
                                        -1333480530263546341L}).toString())
                                        .getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L})
                                        .toString(), int.class).invoke(null, 0);
                                continue;
                            } catch (Throwable e1) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
                                throw new IllegalStateException(e1);
                            }
                        case 1:
                            if (PreferenceHolder.getMode() != 2) {
                                LimitationChecker.showExitDialog();
                            }
                            continue;
                        default:
                            continue;
                    }
                }
            }

            // The extra must be an LData: from the current license in modes 1 and 4, or the
            // deserialized data in mode 3.
            LData data = (LData) licenseContent.getExtra();
            long modificatorType = data.getModification();

            // Team features need bit 4 or bit 8 of the modification value and product type 74.
            // Example: modification 12 (binary 1100) has both bits and passes when the product
            // type is 74; modification 2 has neither, so the message is shown and run returns
            // without committing.
            if (!((((modificatorType & 4) == 4) || ((modificatorType & 8) == 8))
                    && LicenseManager.getProductType() == 74)) {
                MessageDialog.openInformation(window.getShell(), "SimStudio", DialogMessages.teamFeatureUnavailable);
                return;
            }
        } catch (Exception e) {
            // Failures in the check above, including the IllegalStateException from a failed
            // reflective call, are logged and offered the same choice dialog, this time without a
            // retry loop.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            switch (LimitationChecker.openChoiceDialog()) {
                case 0:
                    try {
                        Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
                                -1333480530263546341L}).toString())
                                .getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
                                int.class).invoke(null, 0);
                        break;
                    } catch (Throwable e1) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
                        // If choice 0 fails here, the exception propagates out of run unchecked.
                        throw new IllegalStateException(e1);
                    }
                case 1:
                    if (PreferenceHolder.getMode() != 2) {
                        LimitationChecker.showExitDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        // model is set only by selectionChanged; the assertion fails if run is invoked before a
        // shared model has been selected.
        Assert.isNotNull(model);
          
        // Unsaved edits are saved first so the committed file matches the editor; a false result
        // stops the commit.
        if (!SaveAction.saveDirtyModel(model))
            return;
        
        // Root string for the model folder; it is parsed into a CVSRoot for every operation below.
        String root = CVSHelper.getRoot(modelFolder);
        
        // With password autosave on, the stored password for this root is used without prompting.
        if ( RepositoryHistoryStore.isAutosavePassword()) {
            commitModel(root, RepositoryHistoryStore.getRepositoryPassword(CVSRoot.parse(root)));
            
        } else {
            // Otherwise the user is prompted, with the root and the user name derived from it;
            // cancelling ends run.
            ProtectedInputDialog dialog = new ProtectedInputDialog(window.getShell(), root, CVSHelper.getUserName(root), null);
            if (dialog.open() == Dialog.OK) {
                String password = dialog.getFirstResult();
                // A typed password is stored only for a repository not yet known, so an existing
                // stored entry is left as it is.
                if (!RepositoryHistoryStore
                        .hasRepository(CVSRoot.parse(root))) {
                    RepositoryHistoryStore.addRepositoryWithPassword(
                            CVSRoot.parse(root), password);
                }
                commitModel(root, password);
            }
        }
    }
    
    /**
     * Commit the model
     * @param root Teams root
     * @param password Repository password
     */
    private void commitModel(String root, String password) {
        // Uses the currently active workbench window rather than the field it shadows, as parent
        // for all CVS dialogs in this method.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        boolean result = false;
        
        // Only the model file is queried first; its status decides whether the whole folder is
        // processed.
        File modelFile = new File(model.getFileName());
        File dirFile = new File(modelFolder);
        File[] files = { modelFile };
        File[] dirFiles = { dirFile };

        // With a null root nothing runs and result stays false, so the revision is not refreshed.
        if (root != null) {
            CvsStatusAction statusAction = new CvsStatusAction(window.getShell(), CVSRoot.parse(root));
            statusAction.setPassword(password);
            statusAction.setLocalPath(modelFolder);
            statusAction.setSelectedFiles(files);
            // result is true when the status query succeeded. It stays true for the unknown,
            // needs-checkout, needs-merge and up-to-date cases, so the revision is re-read even
            // when nothing was committed.
            result = statusAction.runWithBusyIndicator();
            if ( result) {
                CvsFileStatus status = statusAction.getStatus();
                if ( status != null)
                    switch(status) {
                        // An unversioned model file gets no message and no commit here.
                        case unknown:
                            break;
                        // Remote changes must come in first; the user is told and nothing is
                        // committed.
                        case needs_checkout:
                        case needs_merge:
                            MessageDialog.openInformation(window.getShell(), DialogMessages.cvsStatusTitle,
                                    DialogMessages.modelNeedsUpdate);
                            break;
                        // Only in this case are the folder's files walked and committed, and
                        // result then comes from commitDirectoryFiles.
                        case locally_modifyed:
                            result = commitDirectoryFiles(root, password, window, dirFiles);
                            break;
                        case up_to_date:
                            MessageDialog.openInformation(window.getShell(), DialogMessages.cvsStatusTitle,
                                    DialogMessages.modelUpToDate);
                            break;
                    }
            }
        }
        
        // Refreshes the model's stored revision after a successful status query or folder commit.
        if (result) {
            updateFileRevision(window);
        }
    }

    /**
     * Commit files in model folder.
     * 
     * @param root Teams root
     * @param password Repository password
     * @param window Workbench window
     * @param dirFiles Directory files array
     * @return result of the last CVS operation
     */
    private boolean commitDirectoryFiles(String root, String password, IWorkbenchWindow window, File[] dirFiles) {
        // Starts true, so a folder with no regular files reports success.
        boolean result = true;
        // listFiles is not recursive: only regular files directly in the model folder are handled,
        // and subfolders such as CVS are skipped.
        for (File file : dirFiles[0].listFiles()) {
            if (file.isFile()) {
                CvsStatusAction statusAction = new CvsStatusAction(window.getShell(), CVSRoot.parse(root));
                statusAction.setPassword(password);
                statusAction.setLocalPath(modelFolder);
                File[] innerFiles = { file };
                statusAction.setSelectedFiles(innerFiles);
                // result is overwritten for each file, so the returned value reflects only the
                // last file processed. Example: if the commit of a.alp fails and b.txt is
                // processed next and is up to date, its status query succeeds and true is
                // returned.
                result = statusAction.runWithBusyIndicator();
                if ( result ) {
                    CvsFileStatus status = statusAction.getStatus();
                    if ( status != null)
                    switch(status) {
                        // An unversioned file is added first and committed only if the add
                        // succeeded.
                        case unknown:
                            result = addFiles(root, password, window, innerFiles);
                            if (result)
                                result = commitFiles(root, password, window, innerFiles);
                            break;
                        // A file that needs checkout is updated from the repository instead of
                        // committed.
                        case needs_checkout:
                            result = updateFiles(root, password, window, innerFiles);
                            break;
                        // A locally modified file is committed; files needing a merge or already
                        // up to date are left untouched.
                        case locally_modifyed:
                            result = commitFiles(root, password, window, innerFiles);
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Commit specified files
     * @param root Teams root
     * @param password Repository password
     * @param window Workbench window
     * @param files Files array
     * @return true if the commit succeeded
     */
    private boolean commitFiles(String root, String password, IWorkbenchWindow window, File[] files) {
        // Stays false when the wizard is cancelled, so a cancel counts as a failed commit for the
        // caller.
        boolean result = false;
        // The wizard opens once per file, labelled with its name, and the text it returns from
        // getLocation becomes the commit message.
        NewLocationWizard2 wizard = new NewLocationWizard2(files[0].getName());
        WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
        if (dialog.open() == Dialog.OK) {
            CommitPanel panel = new CommitPanel(window.getShell(), CVSRoot.parse(root));
            panel.setPassword(password);
            panel.setMessage(wizard.getLocation());
            panel.setLocalPath(modelFolder);
            panel.setFiles(files);
            // Writes the CVS command line to standard output before running it.
            System.out.println("ShareWizard.performFinish() Commit command : " + panel.getCommand().getCVSCommand());
            result = panel.runWithBusyIndicator();
        }
        return result;
    }

    /**
     * Add specified files
     * @param root Teams root
     * @param password Repository password
     * @param window Workbench window
     * @param files Files array to add
     * @return true if the files were added
     */
    private boolean addFiles(String root, String password, IWorkbenchWindow window, File[] files) {
        // Schedules the files for addition; the caller commits them only when this returns true.
        CvsAddDialog panel = new CvsAddDialog(window.getShell(), CVSRoot.parse(root));
        panel.setPassword(password);
        panel.setLocalPath(modelFolder);
        panel.setFiles(files);
        System.out.println("ShareWizard.performFinish() Add command : " + panel.getCommand().getCVSCommand());
        return panel.runWithBusyIndicator();
    }

    /**
     * Update specified files
     * @param root Teams root
     * @param password Repository password
     * @param window Workbench window 
     * @param innerFiles Files array to update
     * @return true if the update succeeded
     */
    private boolean updateFiles(String root, String password, IWorkbenchWindow window, File[] innerFiles) {
        // Updates the given files within the model folder. The three calls below set
        // build-directories, prune-directories and clean-copy on the command, and their casts rely
        // on getCommand returning an UpdateCommand.
        CvsUpdateOperation updateOperation = new CvsUpdateOperation(window.getShell(), CVSRoot.parse(root));
        updateOperation.setPassword(password);
        updateOperation.setLocalPath(modelFolder);
        updateOperation.setFiles(innerFiles);
        ((UpdateCommand) updateOperation.getCommand()).setBuildDirectories(true);
        ((UpdateCommand) updateOperation.getCommand()).setPruneDirectories(true);
        ((UpdateCommand) updateOperation.getCommand()).setCleanCopy(true);
        System.out.println("ShareWizard.performFinish() Update command : " + updateOperation.getCommand().getCVSCommand());
        return updateOperation.runWithBusyIndicator();
    }
    
    /**
     * Update model file revision.
     * The revision is read from the CVS "Entries" file of the model folder.
     * @param window Workbench window
     */
    private void updateFileRevision(IWorkbenchWindow window) {
        // Builds modelFolder/CVS/Entries with the platform separator, for example
        // models/m1/CVS/Entries on Unix.
        String entryPath = modelFolder + System.getProperty("file.separator") + "CVS" //$NON-NLS-1$ //$NON-NLS-2$
                + System.getProperty("file.separator") + "Entries"; //$NON-NLS-1$ //$NON-NLS-2$
        // The entry to look up is the model name plus .alp; a model named Traffic is looked up as
        // Traffic.alp.
        String modelFileName = model.getName() + ".alp"; //$NON-NLS-1$

        try {
            String fileRevision = CVSHelper.getFileRevision(modelFileName, entryPath);
            // When no revision is found, the model and the view stay unchanged.
            if (fileRevision != null) {
                model.setCvsFileRevision(fileRevision);
                // The tree view is refreshed only if it is open in the active page, so the new
                // revision shows there.
                ModelTreeView treeView = (ModelTreeView) window.getActivePage().findView("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
                if ( treeView != null)
                    treeView.getViewer().refresh();
            }
        } catch (IOException e) {
            // A read failure is logged and printed; the commit that already ran is not undone.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            e.printStackTrace();
        }
    }
    /**
     * Enables the action only for exactly one selected model whose folder is already shared, and
     * only then records it as model and modelFolder for run.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        boolean isEnabled = false;
        List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        if (selectedModels.size() == 1) {
            Model selectedModel = selectedModels.get(0);
            isEnabled = CVSHelper.isAlreadyShared(selectedModel.getModelFolder());
            if ( isEnabled ) {
                model = selectedModel;
                modelFolder = model.getModelFolder();
            }
        }
        setEnabled(isEnabled);
    }
}
