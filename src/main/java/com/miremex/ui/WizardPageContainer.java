/*
 * Runs a wizard with one dimension page and, on Finish, first obtains license content through one
 * of several modes read from PreferenceHolder, then, if a flag in that content is set, refuses to
 * add a dimension once the model already has three, and otherwise builds a new Dimension from the
 * page's settings. addPages must run before performFinish or canFinish, since both read the page
 * field it sets; setDimensionName only reaches the page when called before addPages. The built
 * dimension is kept for getDimension; performFinish does not add it to the model.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;
import com.xj.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.xj.miremex.objectmodel.elements.references.DimensionItemReference;
import com.xj.miremex.objectmodel.elements.references.DimensionReference;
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

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Wizard that creates a new dimension for a model.
 * 
 * @see DimensionWizardPage
 * @see DimensionPage
 * 
 */
public class WizardPageContainer extends Wizard {
	/**
	 * Set by addPages and null until then.
	 */
	private DimensionWizardPage page;
	private Model model;
	private Dimension dimension;
	private Dimension sourceDimension;
	/**
	 * Handed to the page in addPages, so a later call has no effect on a page already created.
	 */
	private String name;

	public WizardPageContainer(Model model, Dimension sourceDimension) {
		this.model = model;
		this.sourceDimension = sourceDimension;
	}

	/**
	 * Create new Dimension when user clicked 'Finish' button
	 */
	@Override
	public boolean performFinish() {

		try {
			// Stays null until one mode branch produces content; after each failure the catch
			// below shows the choice dialog and the loop tries again.
			LicenseContent licenseContent = null;
			// retry until license content is available
			while (licenseContent == null) {
				try {
					// Modes 1 and 4 take the content of the current license directly.
					if (PreferenceHolder.getMode() == 1
							|| PreferenceHolder.getMode() == 4) {
						licenseContent = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();

					} else if (PreferenceHolder.getMode() == 3) {
						// Mode 3 checks the license's hex-encoded signature over its hex-encoded
						// message, but only when a public key is returned, then deserialises the
						// hex-encoded license data into an LData and compares its hardware hash
						// with this host's info when HIA returns an instance.
						License licenseContent1 = LicenseManager.getInstance().getLicense();
						byte[] mds = DatatypeConverter.parseHexBinary(licenseContent1.getMds());
						byte[] toSign = DatatypeConverter.parseHexBinary(licenseContent1.getMsg());
						Signature signObj = Signature.getInstance(new PackedString(
								new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L})
								.toString());
						PublicKey aKey = PublicKeyProvider.getPublicKey();
						if (aKey != null) {
							signObj.initVerify(aKey);
							signObj.update(toSign);
							if (!signObj.verify(mds))
								throw new Exception();
						}

						byte[] ldata = DatatypeConverter.parseHexBinary(licenseContent1.getLdata());
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldata));
						LData licenseData = (LData) ois.readObject();

						HIA hia = HIA.getInstance();
						if (hia != null && !Arrays.equals(hia.getHostInfo(), licenseData.getHardwareInformationHash()))
							throw new Exception();
						// The deserialised LData becomes the content's extra value, which the
						// modification check below reads.
						licenseContent = new LicenseContent();
						licenseContent.setExtra(licenseData);

					} else if (PreferenceHolder.getMode() == 2) {

						// Mode 2 sends a 40-digit random decimal string as a signed request over
						// the dongle protocol, verifies the returned signature over those same
						// bytes when a key is available, then sends a license response request and
						// takes its content.
						KeyFactory2 kf2 = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						DongleProtocol protocol = new DongleProtocol(kf2);
						StringBuilder sb = new StringBuilder();
						Random rand = new Random();
						for (int i = 0; i < 40; i++)
							sb.append(rand.nextInt(10));
						String string = sb.toString();
						SignedRequest signedRequest = new SignedRequest(string.getBytes());
						signedRequest.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
						protocol.send(signedRequest);

						byte[] mds = signedRequest.getSignature();
						Signature signObj = Signature.getInstance("SHA1withRSA");
						PublicKey aKey = PublicKeyProvider.getPublicKey();

						if (aKey != null) {
							signObj.initVerify(aKey);
							signObj.update(string.getBytes());
							if (!signObj.verify(mds))
								throw new Exception();
						}

						LicenseResponse licenseResponse = new LicenseResponse(false);
						licenseResponse.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
						protocol.send(licenseResponse);

						licenseContent = licenseResponse.getContent();
					} else throw new Exception(DialogMessages.INVALID_LICENSE_STATE);
				} catch (Exception e1) {
					// Every failure in a branch, an unknown mode included, is logged and the user
					// picks an option: choice 0 makes a reflective static call with argument 0 and
					// rethrows any failure as IllegalStateException, choice 1 shows an exit dialog
					// except in mode 2, and any other choice lets the loop retry.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
					int choice = LimitationChecker.openChoiceDialog();
					switch (choice) {
						case 0 :
							try {
								Class<?> class3 = Class.forName(
										new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
												-1333480530263546341L}).toString());
								Method proc = class3.getMethod(
										new PackedString(new long[]{6302221240974918402L, 7343216803912882386L})
												.toString(),
										int.class);
								proc.invoke(null, new Object[]{0});
							} catch (Throwable e2) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
								throw new IllegalStateException(e2);
							}
							break;
						case 1 :
							if (PreferenceHolder.getMode() != 2) {
								LimitationChecker.showExitDialog();
							}
							break;
					}
				}
			}

			// Bit 0x1 and bit 0x1000 of the modification mask each turn on the three-dimension
			// cap; a mask of 0x1001 sets both, and the extended message is shown because ise7 is
			// tested first.
			LData extra = (LData) licenseContent.getExtra();
			long modification = extra.getModification();
			boolean is7 = (modification & 1L) == 1L;
			boolean ise7 = (modification & 0x1000L) == 0x1000L;
			if (is7 || ise7) {
				// Returning false keeps the wizard open and builds no dimension.
				if (model.getDimensions().size() >= 3) {
					MessageDialog.openInformation(getShell(), "Modeler Studio", //$NON-NLS-1$
							((ise7) ? UiMessages.dimensionLimitExtended : UiMessages.dimensionLimit)
									+ String.format(UiMessages.maxDimensionsFormat, 3));
					return false;
				}
			}
		} catch (Exception e1) {
			// Catches failures outside the retry loop, such as a cast or null problem with the
			// extra value; after the same choice handling as the inner catch, control falls
			// through to building the dimension unless choice 0 throws.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			int choiceold = LimitationChecker.openChoiceDialog();
			switch (choiceold) {
				case 0 :
					try {
						Class<?> class3 = Class.forName(
								new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L})
										.toString());
						Method proc = class3.getMethod(
								new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
								int.class);
						proc.invoke(null, new Object[]{0});
					} catch (Throwable e2) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
						throw new IllegalStateException(e2);
					}
					break;
				case 1 :
					if (PreferenceHolder.getMode() != 2) {
						LimitationChecker.showExitDialog();
					}
					break;
			}
		}

		// Each successful Finish creates a new Dimension with a fresh id, replacing any one held
		// from before.
		dimension = new Dimension(page.getDimensionName());
		dimension.setId(IdGenerator.getId());

		DimensionPage dimPage = this.page.getDimensionPage();

		// The page mode picks the definition: 0 an enumeration of items, 1 a range, 2 an extension
		// of another dimension with chosen items and no type set, 3 a range that also extends
		// another dimension.
		switch (dimPage.getMode()) {
			case 0 : {
				dimension.setType(DimensionTypeEnum.enumeration);
				for (TableItem item : dimPage.getValidItems()) {
					// Column 0 is the item id and column 1 must parse as an integer order; a row
					// with "a" and "2" becomes item a with order 2, while a non-numeric column 1
					// skips the row.
					String itemId = item.getText(0);
					String itemName = item.getText(1);
					Integer order = null;
					try {
						order = Integer.parseInt(itemName);
					} catch (Exception e) {
						// ignore exception
						continue;
					}
					if (order != null) {
						dimension.addItem(new DimensionItem(itemId, order));
					}
				}
				break;
			}
			case 1 : {
				String range = dimPage.getRangeText();
				dimension.setType(DimensionTypeEnum.range);
				dimension.setRange(range);
				break;
			}
			case 2 : {
				Dimension extendsDimension = dimPage.getDimension();
				// The super dimension reference is set both directly and through the property
				// source under the "Super Dimension" key.
				DimensionReference sd = new DimensionReference(extendsDimension);
				dimension.setSuperDimensionReference(sd);
				IPropertySource source = (IPropertySource) dimension.getAdapter(IPropertySource.class);
				source.setPropertyValue("Super Dimension", sd); //$NON-NLS-1$
				for (DimensionItemReference di : dimPage.getCheckedReferences()) {
					dimension.addSuperDimensionItemReference(di);
				}
				break;
			}
			case 3 : {
				String range = dimPage.getRangeText();
				dimension.setType(DimensionTypeEnum.range);
				dimension.setRange(range);

				Dimension extendsDimension = dimPage.getDimension();
				DimensionReference sd = new DimensionReference(extendsDimension);
				dimension.setSuperDimensionReference(sd);
				IPropertySource source = (IPropertySource) dimension.getAdapter(IPropertySource.class);
				source.setPropertyValue("Super Dimension", sd); //$NON-NLS-1$
				break;
			}
		}
		return true;
	}

	/**
	 * Adds the page on which the new dimension is defined
	 */
	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(WizardMessages.newDimensionTitle);
		// Passes the name given to setDimensionName, or null if it was never called.
		page = new DimensionWizardPage(this.model, this, this.sourceDimension, this.name);
		addPage(page);
	}

	/**
	 * Returns created dimension
	 * 
	 * @return dimension
	 */
	public Dimension getDimension() {
		return dimension;
	}

	/**
	 * Checks whether Finish button should be enabled
	 * 
	 * @return <code>true</code> if 'Finish' is enabled
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled exactly when the dimension page reports valid input; the license and
		// dimension-limit checks run only in performFinish.
		if (page.getDimensionPage().isValidInput()) {
			return true;
		} else {
			return false;
		}
	}

	public void setDimensionName(String name) {
		this.name = name;
	}
}
