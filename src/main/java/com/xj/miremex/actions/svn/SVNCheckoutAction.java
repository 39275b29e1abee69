/*
 * A workbench toolbar action that first obtains license content in one of several modes read from
 * preferences, retrying through a choice dialog whenever that fails. It then checks the licensed
 * options and product type before letting the user check out a repository. After the checkout
 * wizard finishes with a result path, a multi-select file dialog picks project files under that
 * path, and a job run through the workbench progress service opens them. The file dialog is kept
 * in a field and reused across runs.
 */
package com.xj.miremex.actions.svn;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.miremex.ui.CheckoutWizard;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SVNCheckoutAction extends Action 
{
	/**
	 * Shared by all instances; here it supplies the toolbar icon.
	 */
	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	/**
	 * Source of the shell for the wizard, the file dialog and the message dialogs.
	 */
	private IWorkbenchWindow window;
    private FileDialog fileDialog;

	
	public SVNCheckoutAction(IWorkbenchWindow window)
	{
		super();
		this.window = window;
		setId("com.xj.miremex.actions.svn.SVNCheckoutAction");
		setText(ActionLabels.checkout);   
		setToolTipText(ActionLabels.checkoutTooltip);
		setImageDescriptor(im.findImage("Checkout", ImageManager.ImageType.TOOLBAR, false));
	}

	@Override
	public void run() 
	{
		try {

			LicenseContent lc = null;
			// Repeats until some mode yields content. Each failure is logged and a choice dialog
			// is shown. Choice 0 invokes a reflectively located static method with argument 0, and
			// any failure there becomes an IllegalStateException. Choice 1 shows the exit dialog
			// except in mode 2. Any other choice simply loops again.
			while (lc == null) {
				try {
					// Modes 1 and 4 read the current license directly, while a mode outside 1 to 4
					// throws into the catch below.
					if (PreferenceHolder.getMode() == 1
							|| PreferenceHolder.getMode() == 4 ) {	
						lc = LicenseManager.getCurrentLicense().getContent();
					}
					 else if (PreferenceHolder.getMode() == 3) {
						    // Mode 3 checks a license-server license: a hex-encoded signature over
						    // a hex-encoded message is verified, but only when a public key is
						    // available.
						    License lic = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						    
						    byte[] hash = DatatypeConverter.parseHexBinary(lic.getMds());
							byte[] msg = DatatypeConverter.parseHexBinary(lic.getMsg());

							Signature sign = Signature.getInstance (new PackedString(new long[] {-3324808917914538811L,
									-3115036010294539395L, 4790671793363594163L }).toString());
							PublicKey publicKey = PublicKeyProvider.getPublicKey();
							if (publicKey != null)
							{
								sign.initVerify(publicKey);
								sign.update(msg);
								if (!sign.verify(hash))
									throw new Exception();
							}
							 
							byte[] data = DatatypeConverter.parseHexBinary(lic.getLdata());
							// The serialized LData is restored from hex. When a host info instance
							// exists, its bytes must equal the stored hardware hash, or the catch
							// below runs.
							LData ld = (LData) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
							
							// check host info hash
							HIA hi = HIA.getInstance();
							if (hi != null && !Arrays.equals(hi.getHostInfo(), ld.getHardwareInformationHash()))
							{
								throw new Exception();
							}
							
							// The LData is stored as the extra payload because the options check
							// after the loop casts the extra back to LData.
							lc = new LicenseContent();
							lc.setExtra(ld);
					}
					 else if (PreferenceHolder.getMode() == 2) {
						    // Mode 2 uses a dongle challenge: 40 random decimal digits are sent,
						    // and the returned signature must verify over those same bytes before
						    // a second request fetches the content.
						    KeyFactory2 keyFactory = KeyFactory2.forKey (DongleProtocol.DEFAULT_KEY);
							DongleProtocol dongle = new DongleProtocol(keyFactory);

							StringBuilder sb = new StringBuilder();
							Random random = new Random();
							for (int i = 0; i < 40; i++)
							{
								sb.append(random.nextInt(10));
							}

							String str = sb.toString();
							SignedRequest req = new SignedRequest(str.getBytes());
							req.setClientKey(LicenseManager.clientKey);

							dongle.send(req);
							
							// check signature
							byte[] sign = req.getSignature();
							Signature signature = Signature.getInstance
									(new PackedString(new long[] {-3324808917914538811L,
											-3115036010294539395L, 4790671793363594163L }).toString());

							PublicKey publicKey = PublicKeyProvider.getPublicKey();
							if (publicKey != null)
							{
								signature.initVerify(publicKey);
								signature.update(str.getBytes());
								if (!signature.verify(sign))
									throw new Exception();
							}
							
							LicenseResponse licenseResponse = new LicenseResponse(false);
							licenseResponse.setClientKey(LicenseManager.clientKey);

							dongle.send(licenseResponse);
							lc = licenseResponse.getContent();
					}
					 else throw new Exception(DialogMessages.INVALID_LICENSE_STATE);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			        int choice = LimitationChecker.openChoiceDialog();
			        switch(choice) {
			        case 0:
						try {
							Class.forName(new PackedString(new long[] {-4245313438466783589L,
									3817369350433706829L, -1333480530263546341L}).toString()).getMethod(
									new PackedString(new long[] {6302221240974918402L, 7343216803912882386L }).toString(),
									int.class).invoke(null, 0);
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
			        	break;
			        case 1:
			        	if (PreferenceHolder.getMode() != 2) {
			        		LimitationChecker.showExitDialog();
			        	}
			        default: break;
			        }

				 }
			}
        
			// Either option bit 4 or bit 8 must be set and the product type must be 74. For
			// example, options 5 (binary 101) passes with type 74, while options 3 fails and ends
			// the action without the wizard.
			long options = ((LData) lc.getExtra()).getModification();
			if (!(((options & 4L) == 4L || (options & 8L) == 8L))
					|| LicenseManager.getProductType() != 74) {
				MessageDialog.openInformation(window.getShell(), "MireMex", DialogMessages.licenseNotAllowed);
				return;
			} 

		} catch (Exception e) {
			// Covers failures after the loop, such as a non-LData extra. When no exception escapes
			// this handler, control continues to the checkout wizard below.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			int choice = LimitationChecker.openChoiceDialog();
			switch (choice) {
			case 0:
				try {
					Class.forName(new PackedString(new long[] {-4245313438466783589L,
							3817369350433706829L, -1333480530263546341L}).toString()).getMethod(
									new PackedString(new long[] {6302221240974918402L, 7343216803912882386L }).toString(),
									int.class).invoke(null, 0);
				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					throw new IllegalStateException(t);
				}
				break;
			case 1:
				if (PreferenceHolder.getMode() != 2) {
					LimitationChecker.showExitDialog();
				}
			default:
				break;
			}
		}
        
		CheckoutWizard wizard = new CheckoutWizard();
        Shell shell = window.getShell();
        assert (shell != null);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // Only an OK result with a non-null path leads to project selection.
        if (dialog.open() == Window.OK)
        {
        	String path = wizard.getResultPath();
        	if (path != null)
        	{
        		String[] projectPaths = chooseProjectFiles(shell, path);
        		// An empty selection, including a cancelled dialog, opens nothing.
        		if (projectPaths.length > 0)
        		{
	        		OpenProjectsJob job = new OpenProjectsJob(projectPaths, false, true, true);
	        		try {
						// Runs in the UI thread without cancellation; failures from the job are
						// only logged.
						PlatformUI.getWorkbench().getProgressService().run(false, false, job);
					} catch (InvocationTargetException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					} catch (InterruptedException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
        		}
        	}
        }
	}

	/**
	 * Returns the canonical paths of the files chosen under the given directory, possibly an empty
	 * array.
	 */
	private String[] chooseProjectFiles(Shell shell, String path)
	{
		// Created once, parented to the first shell passed in, with the project and all-files
		// filters paired by index.
		if (fileDialog == null)
		{
	        fileDialog = new FileDialog(shell, SWT.MULTI);
	        fileDialog.setFilterNames(new String[] { ActionLabels.miremexProjectsFilter, ActionLabels.allFilesFilter });  
	        fileDialog.setFilterExtensions(new String[] {"*.alp", "*.*"});
		}
        // Cleared and re-pointed each call so earlier choices do not carry over.
        fileDialog.setFileName("");
        fileDialog.setFilterPath(path);
		fileDialog.open();
    	// The names are relative to the dialog's filter path, which is read again below because
    	// the user may have navigated elsewhere.
    	String[] fileNames = fileDialog.getFileNames();
    	String[] resultPaths = new String[fileNames.length];
    	int i = 0;
    	String separator = System.getProperty("file.separator");
        for (String file : fileNames)
        {
        	File f = new File(fileDialog.getFilterPath() + separator + file);
    	   
    	    try {
				resultPaths[i++] = f.getCanonicalPath();
			} catch (IOException e) {
				// Frees the slot for the next file. For example, with three names where the second
				// fails, i ends at 2 and the copy holds two paths.
				i--;
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
        }
        return Arrays.copyOf(resultPaths, i);
	}
}
