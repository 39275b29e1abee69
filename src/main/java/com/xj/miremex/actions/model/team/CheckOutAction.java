/*
 * Gates the model check-out wizard on license content, obtained in a retry loop by a path chosen
 * from PreferenceHolder.getMode(). Modes 1 and 4 read the current license, mode 3 checks a signed
 * license record and a hardware hash, and mode 2 has a dongle sign random digits before asking it
 * for the content. Each failure is logged and leads to a choice dialog, and the loop repeats while
 * no content exists. The content's modification flags and the product type then decide whether the
 * wizard opens, and the model tree view is refreshed after the wizard finishes with OK.
 */
package com.xj.miremex.actions.model.team;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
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
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** 
 * Action checking out a model with the check-out wizard
 *
 */
public class CheckOutAction extends Action
{
	protected static final ImageManager im
			= ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Used only as the parent shell of the no-license message; the wizard uses the active window
	 * instead.
	 */
	private IWorkbenchWindow window = null;
	
	/**
	 * Constructs a new instance of the <code>CheckOutAction</code>.
	 *
	 * @param window the workbench window associated with this action. This is used to associate dialogs with
	 * workbench windows.
	 */
	public CheckOutAction(final IWorkbenchWindow window)
	{
		this.window = window;
		
		setId("com.xj.miremex.actions.model.team.CheckOutAction");
		setText(ActionLabels.CHECK_OUT_TEXT);
		setToolTipText(ActionLabels.CHECK_OUT_TOOLTIP);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		try {
			LicenseContent resp = null;
			// retry until the license content is obtained
			while (resp == null) {
				try {
					
					// The mode is read again on every pass of the retry loop.
					if (PreferenceHolder.getMode() == 1
					        || PreferenceHolder.getMode() == 4) {
						
						resp = LicenseManager.getCurrentLicense().getContent();
					}
					else if (PreferenceHolder.getMode() == 3) {
						// Fully qualified because the imported LicenseManager is a different
						// class.
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						
						// verify signature
						byte[] mds = DatatypeConverter.parseHexBinary(license.getMds());
						byte[] msg = DatatypeConverter.parseHexBinary(license.getMsg());
						// The signature algorithm name comes from a PackedString, and mds is
						// checked as a signature over msg. A failed check throws into the retry
						// handling below.
						Signature sig = Signature.getInstance(
							new PackedString(new long[] {
								-3324808917914538811L,
								-3115036010294539395L,
								4790671793363594163L}).toString());
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
						    sig.initVerify(publicKey);
						    sig.update(msg);
						    boolean isOK = sig.verify(mds);
						    if (!isOK) {
							    throw new Exception();
						    }
						}
						
						// The license data is hex-decoded and deserialized as LData, then wrapped
						// in a fresh LicenseContent, so the flag check after the loop reads it as
						// it does for the other modes.
						byte[] ldata = DatatypeConverter.parseHexBinary(license.getLdata());
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldata));
						LData data = (LData)ois.readObject();
						
						// check that the hardware information matches the license
						HIA hia = HIA.getInstance();
						if (hia != null) {
							byte[] hostInfoHash = data.getHardwareInformationHash();
							byte[] hostInfo = hia.getHostInfo();
							// Arrays.equals compares contents, so any byte difference from the
							// stored hash counts as a failure.
							if (!Arrays.equals(hostInfo, hostInfoHash)) {
								throw new Exception();
							}
						}
						
						resp = new LicenseContent();
						resp.setExtra(data);
					}
					else if (PreferenceHolder.getMode() == 2) {
						KeyFactory2 kf = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						DongleProtocol dp = new DongleProtocol(kf);

						StringBuilder sb = new StringBuilder();
						Random random = new Random();
						// Forty random decimal digits form the challenge. Their bytes are what the
						// dongle signs and what is then verified with SHA1withRSA.
						for (int i = 0; i < 40; ++i) {
							sb.append(random.nextInt(10));
						}
						String data = sb.toString();

						// request signature of the random data
						SignedRequest req = new SignedRequest(data.getBytes());
						req.setClientKey(LicenseManager.clientKey);

						dp.send(req);
						byte[] sig = req.getSignature();
						
						Signature signature = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							signature.initVerify(publicKey);
							signature.update(data.getBytes());
							boolean ok = signature.verify(sig);
							if (!ok) {
								throw new Exception();
							}
						}
						
						// request license content
						LicenseResponse resp2 = new LicenseResponse(false);
						resp2.setClientKey(LicenseManager.clientKey);
						
						dp.send(resp2);
						resp = resp2.getContent();
					}
					else throw new Exception(DialogMessages.INVALID_LICENSE_STATE);
				} 
				catch (Exception e) {
					// Every failure above lands here and is logged first. Choice 0 makes a
					// reflective static call, named by PackedString values, with argument 0, and
					// any error from it becomes an IllegalStateException that the outer handler
					// catches. Choice 1 shows the exit dialog, except in mode 2. Any choice that
					// returns leaves resp null, so the loop tries again.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					switch (LimitationChecker.openChoiceDialog()) {
					case 0:
						try {
							Class.forName(
									new PackedString(new long[] {
										-4245313438466783589L,
										3817369350433706829L,
										-1333480530263546341L}).toString())
								.getMethod(
										new PackedString(new long[] {
											6302221240974918402L,
											7343216803912882386L}).toString(), 
									new Class[] {int.class}).invoke(null, new Object[] {0});
						}
						catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					case 1:
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					}
				}
			}
			// The wizard opens only when bit 4 or bit 8 of the modification value is set and the
			// product type is 74. For example, 12 with type 74 passes, while 1, or 12 with any
			// other type, shows the message and returns. An extra that is not LData throws a
			// ClassCastException into the outer handler.
			long modification = ((LData)resp.getExtra()).getModification();
			if (((modification & 4L) != 4L) && ((modification & 8L) != 8L)
					|| (LicenseManager.getProductType() != 74)) {
				MessageDialog.openInformation(
						this.window.getShell(), 
						"MireMex", 
						DialogMessages.NO_LICENSE_MESSAGE);
				return;
			}
		}
		catch (Exception e) {
			// Reached by errors outside the retry handling, including the IllegalStateException
			// from choice 0. It shows an unparented error dialog and repeats the same reflective
			// call.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(
					null, 
					"MireMex", 
					DialogMessages.ERROR_MESSAGE);
			try {
				Class.forName(
						new PackedString(new long[] {
							-4245313438466783589L,
							3817369350433706829L,
							-1333480530263546341L}).toString())
					.getMethod(
							new PackedString(new long[] {
								6302221240974918402L,
								7343216803912882386L}).toString(), 
						new Class[] {int.class}).invoke(null, new Object[] {0});
			}
			catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				throw new IllegalStateException(e);
			}
		}
		
		// The dialog is parented to the active workbench window's shell, and the asserts check
		// this only when assertions are enabled.
		ModelCheckoutWizard wiz = new ModelCheckoutWizard(null);
		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assert activeWorkbenchWindow != null;
		Shell shell = activeWorkbenchWindow.getShell();
		assert shell != null;
		
		// Only an OK result refreshes the tree. findView returns null when the view is not open in
		// the active page.
		if (new WizardDialog(shell, wiz).open() == Window.OK) {
			ModelTreeView modelTreeView = (ModelTreeView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.findView("com.xj.miremex.views.modeltree.ModelTreeView");
			
			if (modelTreeView != null) {
				modelTreeView.getViewer().refresh();
			}
		}
	}
}
