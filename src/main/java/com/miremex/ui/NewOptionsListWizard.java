/*
 * Creates a new options list from a single OptionsWizardPage, but performFinish first loops until
 * a LicenseContent is obtained through a route chosen by PreferenceHolder.getMode(). Modes 1 and 4
 * read the current license, mode 3 checks a signed record and a hardware hash, and mode 2
 * exchanges signed requests with a dongle. Each failure is logged and a choice dialog decides the
 * next step. Afterwards the list is named from the page and gets one Option per row that has text.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.options.Option;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.IdGenerator;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;

public class NewOptionsListWizard extends Wizard {

	private OptionsWizardPage page;
	/**
	 * Null until performFinish completes; read through getCreatedList.
	 */
	private OptionsList result;
	private OptionsList existingOptions;
	private Model model;
	/**
	 * Default name from setDefaultName; addPages passes it to the page constructor, so it must be
	 * set before addPages.
	 */
	private String name;

	public NewOptionsListWizard(Model model, OptionsList existingOptions) {
		this.model = model;
		this.existingOptions = existingOptions;
	}

	@Override
	public boolean performFinish() {
		try{
			LicenseContent lc = null;
			// Every choice in the failure dialog that returns normally leads back here, so the
			// loop ends only with a content object or an exception that escapes the inner handler.
			while (lc == null) {
				try {
					if (PreferenceHolder.getMode() == 1 ||
							PreferenceHolder.getMode() == 4) {
						lc = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();
					} else if (PreferenceHolder.getMode() == 3) {
						License l = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						// Both the signature bytes and the signed message come hex-encoded in the
						// license record, and mds is verified as a signature over msg.
						byte[] mds = DatatypeConverter.parseHexBinary(l.getMds());
						byte[] msg = DatatypeConverter.parseHexBinary(l.getMsg());
						Signature signature = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey pk = PublicKeyProvider.getPublicKey();
						if (pk != null) {
							signature.initVerify(pk);
							signature.update(msg);
							if (!signature.verify(mds)) {
								throw new Exception();
							}
						}
						// ldata holds a serialized LData whose hardware hash must equal the
						// current host info whenever HIA returns an instance.
						byte[] ldata = DatatypeConverter.parseHexBinary(l.getLdata());
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldata));
						LData ld = (LData) ois.readObject();

						HIA chi = HIA.getInstance();
						if (chi != null) {
							if (!Arrays.equals(chi.getHostInfo(), ld.getHardwareInformationHash())) {
								throw new Exception();
							}
						}

						// Wraps the decoded LData as extra data on a fresh LicenseContent, which
						// ends the loop.
						LicenseContent lcc = new LicenseContent();
						lcc.setExtra(ld);
						lc = lcc;
					} else if (PreferenceHolder.getMode() == 2) {
						KeyFactory2 kf = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						DongleProtocol dongle = new DongleProtocol(kf);
						StringBuilder sb = new StringBuilder();
						Random r = new Random();
						// Builds a 40-character random challenge of decimal digits; the signature
						// the dongle returns must verify against those same bytes with
						// SHA1withRSA.
						for (int i = 0; i < 40; ++i) {
							sb.append(r.nextInt(10));
						}
						SignedRequest request = new SignedRequest(sb.toString().getBytes());
						request.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
						dongle.send(request);
						byte[] signature = request.getSignature();
						Signature sig = Signature.getInstance("SHA1withRSA");
						PublicKey pk = PublicKeyProvider.getPublicKey();
						if (pk != null) {
							sig.initVerify(pk);
							sig.update(sb.toString().getBytes());
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}
						// After the challenge passes, a second request fetches the content; if
						// that content is null the loop runs again.
						LicenseResponse lr = new LicenseResponse(false);
						lr.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
						dongle.send(lr);
						lc = lr.getContent();
					} else throw new Exception(DialogMessages.INVALID_LICENSE_STATE);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Choice 1 shows the exit dialog except in mode 2, then retries; choice 0
					// invokes a reflectively loaded static method with argument 0 and, if that
					// returns, falls through to choice 2, which just retries. A failed reflective
					// call is rethrown as IllegalStateException and caught by the outer handler.
					switch (LimitationChecker.openChoiceDialog()) {
					case 1:
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					case 0:
						try {
							Class<?> c = Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
							Method m = c.getMethod(new PackedString(new long[]{6302221240974918402L,  7343216803912882386L}).toString(), int.class);
							m.invoke(null, 0);
						} catch (Throwable e1) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
							throw new IllegalStateException(e1);
						}
					case 2:
					}
				}
			}
		} catch (Exception e) {
			// Reached only when the inner handling itself throws; it shows the same choice dialog
			// once, and if that returns, execution goes on to build the list.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			switch (LimitationChecker.openChoiceDialog()) {
			case 1:
				if (PreferenceHolder.getMode() != 2) {
					LimitationChecker.showExitDialog();
				}
				break;
			case 0:
				try {
					Class<?> c = Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
					Method m = c.getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class);
					m.invoke(null, 0);
				} catch (Throwable e1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
					throw new IllegalStateException(e1);
				}
			case 2:
			}
		}

		// The list comes from JavaClassFactory and gets the name entered on the page and a fresh
		// id from IdGenerator.
		result = (OptionsList) JavaClassFactory.create(OptionsList.class);
		result.setName(page.getPanelValue());
		result.setId(IdGenerator.getId());

		NamePage panel = page.getOptionsPanel();
		// Rows whose first-column text is null or empty are skipped even among getNonEmptyItems;
		// each remaining row adds one Option named by that text, with no duplicate check here.
		for (TableItem item : panel.getNonEmptyItems()) {
			// This local variable shadows the field that holds the default name.
			String name = item.getText(0);
			if (name == null || name.equals("")) {
				continue;
			}
			Option option = new Option(name);
			result.addOption(option);
		}

		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		this.setWindowTitle(com.miremex.ui.Messages2.newOptionsListWizardTitle);
		// The page receives the default name here, so setDefaultName has to come before this call.
		page = new OptionsWizardPage(model, this, existingOptions, name);
		this.addPage(page);
	}

	public OptionsList getCreatedList() {
		return result;
	}

	@Override
	public boolean canFinish() {
		// Finishing depends only on the options panel's name check; page is null before addPages
		// runs.
		if (page.getOptionsPanel().isNameValid()) {
			return true;
		} else {
			return false;
		}
	}

	public void setDefaultName(String name) {
		this.name = name;
	}

}
