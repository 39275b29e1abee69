/*
 * Starts sharing a model that is not yet under CVS by opening a checkout wizard, after confirming
 * that the license grants team features. run repeats the same license loop and feature check as
 * the commit action, then saves the model, opens the wizard and refreshes the model tree when it
 * finishes with OK. selectionChanged stores the model that run uses, and enables the action only
 * for a single selected model whose folder is not yet shared.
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
import com.miremex.ui.ModelCheckoutWizard;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PackedString;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.LicenseResponse;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.io.ByteArrayInputStream;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action for joining model to the Team.  
 */
public class ShareAction extends AbstractSelectionListenerAction {
    /**
     * Window from construction; its shell is the parent of the feature message.
     */
    private IWorkbenchWindow window;
    /**
     * Model recorded by the last enabling selection; run asserts it is set, and later selections
     * do not clear it.
     */
    private Model model;

    /**
     * Disabled until selectionChanged finds exactly one unshared model.
     */
    public ShareAction(IWorkbenchWindow window) {
        super(window);
        this.window = window;
        setId("com.xj.miremex.actions.model.team.ShareAction"); //$NON-NLS-1$
        setText(ActionLabels.shareText);
        setToolTipText(ActionLabels.shareToolTip);
        setEnabled(false);
    }

    /**
     * Returns early when the license lacks team features or the dirty model is not saved;
     * otherwise the wizard does the sharing.
     */
    @Override
    public void run() {
        // Obtain the current license and check that it allows team features
        try {
            LicenseContent licenseContent = null;
            // Loops until some license source returns non-null content; failures go through the
            // choice dialog and retry.
            while (licenseContent == null) {
                try {
                    // Modes 1 and 4 use the current license at the end of the block, mode 3 reads
                    // the license server record, mode 2 talks to a device, and any other mode
                    // throws.
                    if (PreferenceHolder.getMode() != 1 && PreferenceHolder.getMode() != 4) {
                        if (PreferenceHolder.getMode() == 3) {
                            License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                            byte[] signature = DatatypeConverter.parseHexBinary(license.getMds());
                            byte[] signedData = DatatypeConverter.parseHexBinary(license.getMsg());
                            Signature verifier = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
                                    -3115036010294539395L, 4790671793363594163L}).toString());
                            PublicKey key = PublicKeyProvider.getPublicKey();
                            if (key != null) {
                                verifier.initVerify(key);
                                verifier.update(signedData);
                                // A mismatch between message and signature throws into the catch
                                // below.
                                if (!verifier.verify(signature)) {
                                    throw new Exception();
                                }
                            }
                            byte[] serializedData = DatatypeConverter.parseHexBinary(license.getLdata());
                            LData licenseData = (LData) new ObjectInputStream(new ByteArrayInputStream(serializedData)).readObject();
                            HIA hardwareInfo = HIA.getInstance();
                            // The host information must equal the hardware hash inside the license
                            // data, or the attempt fails.
                            if (hardwareInfo != null && !Arrays.equals(hardwareInfo.getHostInfo(), licenseData.getHardwareInformationHash())) {
                                throw new Exception();
                            }
                            licenseContent = new LicenseContent();
                            licenseContent.setExtra(licenseData);
                            continue;
                        }
                        if (PreferenceHolder.getMode() == 2) {
                            KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                            DongleProtocol protocol = new DongleProtocol(keyFactory);
                            // Builds a fresh 40-digit random decimal challenge on each attempt;
                            // the device's signature must verify over the same bytes.
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            for (int i = 0; i < 40; i++) {
                                builder.append(random.nextInt(10));
                            }
                            String challenge = builder.toString();
                            SignedRequest request = new SignedRequest(challenge.getBytes());
                            request.setClientKey(LicenseManager.clientKey);
                            protocol.send(request);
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
                            // The second exchange returns the content; a null value keeps the loop
                            // running.
                            LicenseResponse response = new LicenseResponse(false);
                            response.setClientKey(LicenseManager.clientKey);
                            protocol.send(response);
                            licenseContent = response.getContent();
                            continue;
                        }
                        throw new Exception(DialogMessages.unknownLicenseType);
                    }
                    licenseContent = LicenseManager.getCurrentLicense().getContent();
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    // Choice 0 makes a reflective call by packed names with argument 0 and then
                    // retries; if that call throws, an IllegalStateException reaches the outer
                    // catch. Choice 1 shows the exit dialog outside mode 2, and every other
                    // outcome retries.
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

            LData data = (LData) licenseContent.getExtra();
            long modificatorType = data.getModification();

            // Same check as for commit: bit 4 or bit 8 of the modification value plus product type
            // 74. With product type 74, modification 8 passes and modification 1 is refused.
            if (!((((modificatorType & 4) == 4) || ((modificatorType & 8) == 8))
                    && LicenseManager.getProductType() == 74)) {
                MessageDialog.openInformation(window.getShell(), "SimStudio", DialogMessages.teamFeatureUnavailable);
                return;
            }
        } catch (Exception e) {
            // Errors from the check, including a wrapped reflective failure, get one more choice
            // dialog without a retry.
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

        // Fails if run is called before an unshared model was selected.
        Assert.isNotNull(model);

        // A false save result cancels sharing.
        if (!SaveAction.saveDirtyModel(model))
            return;
        
        // The wizard receives the whole model and does the share; this action only opens it.
        ModelCheckoutWizard modelCheckoutWizard = new ModelCheckoutWizard(model);
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Java assertions are checked only when they are enabled at launch.
        assert activeWorkbenchWindow != null;
        Shell shell = activeWorkbenchWindow.getShell();
        assert shell != null;
        WizardDialog modelCheckOutDialog = new WizardDialog(shell, modelCheckoutWizard);
        if ( modelCheckOutDialog.open() == Dialog.OK) {
            // After the wizard finishes with OK, the tree view, if it is open, is refreshed so it
            // reflects the change.
            ModelTreeView treeView = (ModelTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
            if ( treeView != null) {
                treeView.getViewer().refresh();
            }
        }
    }

    /**
     * Enables the action only for exactly one model whose folder is not shared yet, the inverse of
     * the commit action's test; the model is recorded only when enabled.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        boolean isEnabled = false;
        List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        if (selectedModels.size() == 1) {
            Model selectedModel = selectedModels.get(0);
            isEnabled = !CVSHelper.isAlreadyShared(selectedModel.getModelFolder());
            if (isEnabled)
                model = selectedModel;
        }
        setEnabled(isEnabled);
    }
}
