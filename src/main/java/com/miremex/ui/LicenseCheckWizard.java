/*
 * Runs a license check when the single name page is finished, then stores that page's name and
 * alias as the output path and output name. The check loops while no LicenseContent has been
 * obtained, using the route chosen by PreferenceHolder.getMode(); each failure is logged and the
 * user answers LimitationChecker's choice dialog. Once content is obtained, a model with 8 or more
 * active object classes is refused when either of two modification bits is set.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public class LicenseCheckWizard extends Wizard {

    private Model model;
    private ModelNamePage namePage;
    private String name;
    private String outputPath;
    private String outputName;

    public LicenseCheckWizard(Model model) {
        this.model = model;
    }

    public boolean performFinish() {
        LicenseContent extra;

        try {
           // A null value drives the retry loop below, which repeats until one of the routes
           // assigns content.
           extra = null;

            do {
                try {
                    // Modes 1 and 4 take the current license's content directly, mode 3 reads a
                    // license-server license, and mode 2 talks to a dongle.
                    if (PreferenceHolder.getMode() != 1 && PreferenceHolder.getMode() != 4) {
                        if (PreferenceHolder.getMode() == 3) {
                            License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                            // The signature and the signed message are both hex strings on the
                            // license; the algorithm name comes from a PackedString.
                            byte[] sig = DatatypeConverter.parseHexBinary(license.getMds());
                            byte[] hash = DatatypeConverter.parseHexBinary(license.getMsg());
                            Signature eng = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
                            PublicKey publickey = PublicKeyProvider.getPublicKey();
                            if (publickey != null) {
                                eng.initVerify(publickey);
                                eng.update(hash);
                                if (!eng.verify(sig)) {
                                    throw new Exception();
                                }
                            }

                            // The license data is a hex string holding a serialized LData object,
                            // read back with Java deserialization.
                            byte[] serializedData = DatatypeConverter.parseHexBinary(license.getLdata());
                            ObjectInputStream hAsh = new ObjectInputStream(new ByteArrayInputStream(serializedData));
                            LData data = (LData) hAsh.readObject();
                            HIA details = HIA.getInstance();
                            // When host information is available, the stored hardware hash must
                            // equal it byte for byte, or the attempt fails.
                            if (details != null) {
                                byte[] hostInfo = details.getHostInfo();
                                byte[] info = data.getHardwareInformationHash();
                                if (!Arrays.equals(hostInfo, info)) {
                                    throw new Exception();
                                }
                            }

                            extra = new LicenseContent();
                            extra.setExtra(data);
                        } else if (PreferenceHolder.getMode() == 2) {
                            KeyFactory2 modulus = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                            DongleProtocol protocol = new DongleProtocol(modulus);
                            StringBuilder n = new StringBuilder();
                            // This builds a challenge of 40 random decimal digits; the dongle must
                            // return a SHA1withRSA signature over exactly those bytes.
                            Random verify = new Random();

                            for (int clientKey = 0; clientKey < 40; ++clientKey) {
                                n.append(verify.nextInt(10));
                            }

                            String challenge = n.toString();
                            SignedRequest request = new SignedRequest(challenge.getBytes());
                            request.setClientKey(LicenseManager.clientKey);
                            protocol.send(request);
                            byte[] signature = request.getSignature();
                            Signature verifier = Signature.getInstance("SHA1withRSA");
                            PublicKey pubKey = PublicKeyProvider.getPublicKey();
                            if (pubKey != null) {
                                verifier.initVerify(pubKey);
                                verifier.update(challenge.getBytes());
                                if (!verifier.verify(signature)) {
                                    throw new Exception();
                                }
                            }

                            // After the challenge passes, a second exchange with the same client
                            // key fetches the license content.
                            LicenseResponse response = new LicenseResponse(false);
                            response.setClientKey(LicenseManager.clientKey);
                            protocol.send(response);
                            extra = response.getContent();
                        }
                    } else {
                        extra = LicenseManager.getCurrentLicense().getContent();
                    }
                } catch (Exception exception) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), exception);
                    // Choice 0 invokes a static method, named by a PackedString, with argument 0
                    // and retries; choice 1 shows the exit dialog outside mode 2 and retries; any
                    // other answer also retries.
                    switch (LimitationChecker.openChoiceDialog()) {
                        case 0:
                            try {
                                Class.forName((new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L})).toString()).getMethod((new PackedString(new long[]{6302221240974918402L, 7343216803912882386L})).toString(), Integer.TYPE).invoke((Object) null, new Integer(0));
                                continue;
                            } catch (Throwable invokeError) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), invokeError);
                                throw new IllegalStateException(invokeError);
                            }
                        case 1:
                            if (PreferenceHolder.getMode() != 2) {
                                LimitationChecker.showExitDialog();
                            }
                            break;
                    }
                }
            } while (extra == null);

            // Example: a modification value of 4097 has both bit 1 and bit 4096 set, so a model
            // with 8 classes gets the flagged message and is refused, while a model with 7 classes
            // passes.
            long modification = ((LData) extra.getExtra()).getModification();
            boolean os = (modification & 4096L) == 4096L;
            if (((modification & 1L) == 1L || os) && this.model.getActiveObjectClasses().size() >= 8) {
                MessageDialog.openInformation(this.getShell(), "MireMex", (os ? DialogMessages.FLAGGED_ELEMENT_LIMIT : DialogMessages.ELEMENT_LIMIT) + String.format(DialogMessages.ELEMENT_LIMIT_FORMAT, new Object[]{Integer.valueOf(8)}));
                // Returning false keeps the wizard open.
                return false;
            }
        } catch (Exception exception) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), exception);
            switch (LimitationChecker.openChoiceDialog()) {
                case 0:
                    try {
                        Class.forName((new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L})).toString()).getMethod((new PackedString(new long[]{6302221240974918402L, 7343216803912882386L})).toString(), Integer.TYPE).invoke((Object) null, new Integer(0));
                        break;
                    } catch (Throwable invokeError) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), invokeError);
                        throw new IllegalStateException(invokeError);
                    }
                case 1:
                    if (PreferenceHolder.getMode() != 2) {
                        LimitationChecker.showExitDialog();
                    }
            }
        }

        // namePage exists only after addPages, so finishing requires the pages to have been added.
        this.outputPath = this.namePage.getName();
        this.outputName = this.namePage.getAlias();
        return true;
    }

    public void addPages() {
        super.addPages();
        this.setWindowTitle(UiMessages.LICENSE_CHECK_TITLE);
        // The name is passed to the page only here, so setName has an effect only if it is called
        // before addPages.
        this.namePage = new ModelNamePage(this.model, this.name);
        this.addPage(this.namePage);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputName() {
        return outputName;
    }
}
