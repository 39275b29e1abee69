/*
 * Runs the license wizard through which the user gets and installs a product license. The options
 * are to request or paste an evaluation or permanent key, use or update a dongle, or fetch, lease
 * or drop a license from a license server. getNextPage is the hub: it looks at the page given and
 * calls one private step method, which does the work (often inside getContainer().run with a
 * progress monitor) and returns the page to show next. A step returns the same page with an error
 * message to keep the user there. Successful installs record the license mode and file through
 * PreferenceHolder, push adjusted flags into every workspace model, and end on completePage. The
 * field trialContent carries the loaded license from those steps to performFinish.
 */
package com.miremex.ui;

import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.help.DongleUpdateAction;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.xj.miremex.application.RData;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseFetchTask;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard for license processing
 */
public final class LicenseWizard extends Wizard {

	/**
	 * Static, so it is created once when the class loads; MireMexUIPlugin.getDefault() must
	 * already return the running plugin at that point.
	 */
	protected static final ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

	/**
	 * Created in addPages only for platform codes 123 or 456 with a product type other than 307;
	 * otherwise it stays null and runDongleUpdate does nothing.
	 */
	private DongleUpdateAction dongleUpdateAction;
	/**
	 * Roles in getNextPage: choicePage picks the option, counterPage takes a numeric PIN, keyPage
	 * holds the evaluation request form and userInfoPage the permanent registration form.
	 */
	private LicensePage choicePage;
	/**
	 * infoPage is the paste area for license text. errorPage reports a failed request,
	 * progressPage follows a sent evaluation request, finishPage follows registration and
	 * completePage ends a successful install.
	 */
	private TextPastePage infoPage;
	private UserInfoPage keyPage;
	private DonglePinPage counterPage;
	private RegistrationPage userInfoPage;
	private AboutPage finishPage;
	private InfoWizardPage progressPage;
	private HeaderWizardPage completePage;
	private WaitPage errorPage;
	/**
	 * Set inside retrieveHardwareHash to the encoded registration data, or to "" when encoding
	 * returns null; copyAndOpenUrl reuses it when the user leaves errorPage.
	 */
	private String hardwareInfo = ""; //$NON-NLS-1$
	/**
	 * Filled by userInfoPage.populateRequest and then given the host hardware hash before it is
	 * encoded into hardwareInfo.
	 */
	private final RData registrationData = new RData();
	/**
	 * Incremented by ServerLicenseTask only when a nonzero PIN fails the dongle check;
	 * verifyEvaluationCode compares it with MAX_FAILED_ATTEMPTS after each failed check.
	 */
	private int failedAttempts = 0;
	private static final int MAX_FAILED_ATTEMPTS = 5;

	/**
	 * Set by the caller before the wizard opens; when true getStartingPage opens the evaluation
	 * form directly and skips the option page.
	 */
	private boolean resumeEntry = false;
	/**
	 * Set when getNextPage is asked for the page after finishPage; callers read it through
	 * isFinished.
	 */
	private boolean finished = false;

    /**
     * Query parameter names for the evaluation form, paired by index with the values from
     * buildFormFields; both arrays have 17 entries. For example "build" carries the product code
     * and "ref" the encoded hardware hash, so adding or moving a name needs the same change to the
     * value array.
     */
    private static final String[] FORM_FIELDS_ARRAY = {
    	"build", //$NON-NLS-1$
		"purpose", //$NON-NLS-1$
		"os", //$NON-NLS-1$
		"firstname", //$NON-NLS-1$
		"middlename", //$NON-NLS-1$
		"lastname", //$NON-NLS-1$
		"organization", //$NON-NLS-1$
		"department", //$NON-NLS-1$
		"email", //$NON-NLS-1$
		"country", //$NON-NLS-1$
		"phone", //$NON-NLS-1$
		"industry", //$NON-NLS-1$
		"area", //$NON-NLS-1$
		"url", //$NON-NLS-1$
		"howhear", //$NON-NLS-1$
		"ref", //$NON-NLS-1$
		"__iform" //$NON-NLS-1$
	};
	/**
	 * True from the constructor; when false, performFinish never offers the restart prompt.
	 */
	private boolean surveyEnabled;
	/**
	 * License loaded by the last successful install step, or null after a failure; requiresSurvey
	 * reads it without a null check.
	 */
	private LicenseContent trialContent = null;

	public void setSurveyEnabled(boolean isEnabled) {
		this.surveyEnabled = isEnabled;
	}

	/**
	 * The window title is the product title plus a message suffix, joined by a space.
	 */
	public LicenseWizard() {
		surveyEnabled = true;
		setWindowTitle(com.xj.miremex.ui.LicenseManager.getWindowTitle() + " " + UiMessages.e); //$NON-NLS-1$
	}

	@Override
	public final void addPages() {
		// The dongle update action is only created on these two platform codes and for product
		// types other than 307.
		if (BuildInfo.getPlatformCode() == 123 || BuildInfo.getPlatformCode() == 456) {
			if (com.xj.miremex.ui.LicenseManager.getProductType() != 307) {
				dongleUpdateAction = new DongleUpdateAction();
			}
		}
		// The order of addPage calls matters: for every page except keyPage, Back defers to
		// Wizard.getPreviousPage, which returns the page added just before it in this list.
		choicePage = new LicensePage("p1", UiMessages.c, null); //$NON-NLS-1$
		addPage(choicePage);
		counterPage = new DonglePinPage("p2", UiMessages.cf, null); //$NON-NLS-1$
		addPage(counterPage);
		keyPage = new UserInfoPage("p3", UiMessages.s, null); //$NON-NLS-1$
		addPage(keyPage);
		userInfoPage = new RegistrationPage("p4", UiMessages.s, null); //$NON-NLS-1$
		addPage(userInfoPage);
		finishPage = new AboutPage("p5", UiMessages.bZ, null); //$NON-NLS-1$
		addPage(finishPage);
		progressPage = new InfoWizardPage("p6", UiMessages.bZ, null); //$NON-NLS-1$
		addPage(progressPage);
		infoPage = new TextPastePage("p7"); //$NON-NLS-1$
		addPage(infoPage);
		errorPage = new WaitPage("p8", UiMessages.av, null); //$NON-NLS-1$
		addPage(errorPage);
		completePage = new HeaderWizardPage("p10", UiMessages.d, null); //$NON-NLS-1$
		addPage(completePage);
	}

	/**
	 * Maps the given page to the next one and runs that page's step here. Returning the same page
	 * keeps the user on it, and returning null means there is no next page.
	 */
	@Override
	public final IWizardPage getNextPage(IWizardPage page) {
		IWizardPage target = null;
		if (page == choicePage) {
			// An incomplete option choice keeps the user on the option page without running any
			// step.
			if (!choicePage.isSelectionComplete()) {
				return choicePage;
			}

			target = resolveNextPage();
		} else if (page == counterPage) {
			// The PIN page runs the dongle check with the typed PIN; the task decides whether to
			// go on, retry or return to the options.
			target = verifyEvaluationCode();
		} else if(page == keyPage) {
			// The evaluation form is only sent once every required field is filled; otherwise the
			// form stays shown.
			if (keyPage.isFormComplete()) {
				target = submitEvaluationRequest();
			} else {
				target = keyPage;
			}
		} else if(page == userInfoPage) {
			if (!userInfoPage.isInputComplete()) {
				return userInfoPage;
			}
			// Saves the registration details, computes the hardware hash and posts the
			// registration before moving on.
			target = retrieveHardwareHash();
		} else if (page == errorPage) {
			// Leaving the error page gives the user a manual path. For a permanent request the
			// hash goes to the clipboard and the registration page opens; otherwise the evaluation
			// form opens in the browser. Either way the paste page follows.
			if (choicePage.getSelectedOption() == LicensePage.LicenseOption.REQUEST_PERMANENT) {
				copyAndOpenUrl(hardwareInfo, registrationData);
			} else {
				submitEvaluationForm();
			}

			target = infoPage;
		} else if (page == progressPage) {
			// After an evaluation request was sent, the paste page is reset with the evaluation
			// description so the received key can be entered.
			infoPage.setDescription(UiMessages.iJ);
			infoPage.clear();
			target = infoPage;
		} else if (page == infoPage) {
			// Leaving the paste page validates and installs the pasted license text.
			target = installLicenseFile();
		} else if (page == finishPage) {
			// target stays null here, so there is no page after finishPage.
			finished = true;
		}

		// Together with performCancel returning false on completePage, disabling Cancel keeps a
		// finished install from being backed out through the dialog; this only works when the
		// container is an ExportWizardDialog.
		if (target == completePage) {
			IWizardContainer container = getContainer();
			if (container instanceof ExportWizardDialog) {
				((ExportWizardDialog) container).setButtonEnabled(IDialogConstants.CANCEL_ID, false);
			}
		}
		return target;
	}

	/**
	 * Opens the evaluation form in the browser with the same 17 field values as a GET query, for
	 * when the direct POST in submitEvaluationRequest failed.
	 */
	private void submitEvaluationForm() {
		try {
			String[] formFieldsValues = buildFormFields();
			String requestURL = UiMessages.iY;
			String params = SwtUiHelper.buildQueryStringFromArrays(FORM_FIELDS_ARRAY, formFieldsValues, true);
			System.out.println(params);
			SwtUiHelper.openInBrowser(requestURL + "?" + params); //$NON-NLS-1$
		} catch (UnsupportedEncodingException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
	}
	/**
	 * Asks the license server to release the leased license. The call runs forked and cannot be
	 * cancelled; on failure the root cause becomes a message on choicePage, and the stored host
	 * and port are set back to serverName and serverPort.
	 */
	private IWizardPage dropLeasedLicense(final String serverName, final int serverPort) {
		boolean failed = false;
		choicePage.setErrorMessage(null);
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					monitor.beginTask(UiMessages.mT, IProgressMonitor.UNKNOWN);
					try {
						com.xj.miremex.ui.LicenseManager.checkLicenseServer();
					} catch (Exception ex) {
						// Any failure is wrapped so the container's run rethrows it as
						// InvocationTargetException to the catch below.
						throw new InvocationTargetException(ex);
					}
				}
			});

		} catch (InvocationTargetException e) {
			// Unwraps to the deepest cause, since the server call's exception may itself be
			// wrapped one or more times.
			Throwable ex = e;
			while (ex.getCause() != null) {
				ex = ex.getCause();
			}
			failed = true;
			// Order matters: UnknownHostException, MalformedJsonException, SocketTimeoutException,
			// ConnectException and NoRouteToHostException are all IOExceptions. They are tested
			// before the IOException branch, so a ConnectException shows mU rather than mV.
			if (ex instanceof UnknownHostException) {
				choicePage.setErrorMessage(String.format(UiMessages.mG, ex.getMessage()));
			} else if (ex instanceof MalformedJsonException) {
				choicePage.setErrorMessage(UiMessages.mH);
			} else if (ex instanceof SocketTimeoutException) {
				choicePage.setErrorMessage(UiMessages.mW);
			} else if (ex instanceof GeneralSecurityException || ex instanceof ConnectException) {
				choicePage.setErrorMessage(UiMessages.mU);
			} else if (ex instanceof NoRouteToHostException) {
				choicePage.setErrorMessage(UiMessages.nl);
			} else if (ex instanceof IOException) {
				choicePage.setErrorMessage(UiMessages.mV);
			} else if(ex instanceof NullPointerException){
				choicePage.setErrorMessage(UiMessages.it);
			} else {
				choicePage.setErrorMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// resolveNextPage has already stored the typed host and port and passed in the old ones,
		// so this puts the previous server settings back after a failed attempt.
		if (failed) {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
            prefs.put(PreferenceKeys.LICENSE_SERVER_HOST, serverName);
            prefs.putInt(PreferenceKeys.LICENSE_SERVER_PORT, serverPort);
			return choicePage;
		}
		// success
		deleteSoftwareServerKey();
		PreferenceHolder.setMode(0);
		PreferenceHolder.setSelectedFile(null);
		com.xj.miremex.ui.LicenseManager.resetCachedModification();
		completePage.setTitle(UiMessages.mO);
		return completePage;
	}

	/**
	 * Parses the PIN typed on counterPage and runs the dongle check with it as the tracker mode,
	 * then returns the page the task chose and shows its error message there.
	 */
	private IWizardPage verifyEvaluationCode() {
		WizardPage page = counterPage;
		String errorMessage;

		try {
			// A non-numeric PIN skips the check and keeps the user on counterPage with message iE;
			// it does not count as a failed attempt.
			int mode = Integer.parseInt(counterPage.getPin());
			ServerLicenseTask task = new ServerLicenseTask();
			task.setMode2(mode);
			try {
				// If run throws, the task's page and error are still read below, holding whatever
				// the task had set before it failed, or their defaults choicePage and null.
				getContainer().run(true, false, task);
			} catch (InvocationTargetException ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			} catch (InterruptedException ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			}

			page = task.getPage();
			errorMessage = task.getErrorMessage();
		} catch (NumberFormatException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			errorMessage = UiMessages.iE;
		}

		if (errorMessage != null) {
			page.setErrorMessage(errorMessage);
			// After an error, once five or more failed checks have been counted, a warning is
			// shown. Then a static method taking an int is looked up by class and method names
			// built from PackedString values and invoked with 0; any failure there becomes an
			// IllegalStateException.
			if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
				MessageDialog.openWarning(this.getShell(), "MireMex", UiMessages.ih); //$NON-NLS-1$
				try {
					Class<?> obf = Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString());
					Method bf = obf.getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class);
					bf.invoke(null, 0);
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return page;
	}

	@Override
	public IWizardPage getStartingPage() {
		// When resuming, the evaluation form is refilled and shown first instead of the option
		// page.
		if (resumeEntry) {
			keyPage.initFields();
			return keyPage;
		}
		return choicePage;
	}

	/**
	 * Accepts the text only when it starts and ends with fixed markers built from PackedString
	 * values. installLicenseFile then cuts three characters off each end, so the markers and that
	 * count must agree.
	 */
	private final boolean isValidLicenseText(String text) {
		if (text
				.startsWith(new PackedString(new long[] {8157872658857117341L,-7988006655537634489L}).toString())
				&& text
						.endsWith(new PackedString(new long[] {4021856577359615465L,642740528627315151L}).toString())) {
			return true;
		}

		return false;
	}

	/**
	 * Installs a pasted license. It moves any current user license file to the trial license path
	 * as a backup, then writes the decoded text in its place. Next it loads and applies the
	 * license and updates the workspace models. On failure it restores the backup and stays on
	 * infoPage; on success it records preferences and returns completePage.
	 */
	private final IWizardPage installLicenseFile() {
		String text = readLicenseText();
		if (!isValidLicenseText(text)) {
			MessageDialog.openError(null, DialogMessages.q, DialogMessages.bb + "\n\n" + DialogMessages.bc); //$NON-NLS-1$
			infoPage.clear();
			return infoPage;
		}

		// Drops the markers: for a 20-character text this keeps the characters at indexes 3 to 16.
		text = text.substring(3, text.length() - 3);

		File updateLicenseFile = com.xj.miremex.ui.LicenseManager.getUserLicenseFile();
		File userBackupFile = null;

		try {
			// Null when no user license file existed, in which case the later restore steps are
			// skipped.
			userBackupFile = backupKeyFile(updateLicenseFile);

			FileOutputStream os = null;

			try {
				try {
					// A failure to create the directory is ignored here and shows up when the
					// stream is opened.
					if (!updateLicenseFile.getParentFile().exists()) {
						updateLicenseFile.getParentFile().mkdirs();
					}
				} catch (Throwable ignored) {
				}
				os = new FileOutputStream(updateLicenseFile);
				// The body is Base64 text; it is turned into bytes with a charset named by a
				// PackedString value before decoding.
				os.write(
						Base64.decodeBase64(text
								.getBytes(new PackedString(new long[] {-4730259157190885156L,659957456766754451L}).toString())));
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bg + "\n\n" //$NON-NLS-1$
						+ updateLicenseFile.getAbsolutePath());
				restoreKeyFile(updateLicenseFile, userBackupFile);
				// A failed write restores the backup and returns null, so the wizard offers no
				// next page.
				return null;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Throwable t1) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t1);
					}
				}
			}
		} catch (Throwable t) {
			// Covers a failure of the backup step itself; the pasted text is cleared and the user
			// stays on the paste page.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bd + "\n\n" //$NON-NLS-1$
					+ DialogMessages.be);
			infoPage.clear();
			return infoPage;
		}

		trialContent = null;
		// -1 until applyLicense reports the modification flags of the new license.
		long flags = -1;
		try {
			trialContent = com.xj.miremex.ui.LicenseManager.loadLicense(updateLicenseFile);
			flags = com.xj.miremex.ui.LicenseManager.applyLicense(trialContent).getModification();
			// When bit 0 of the applied flags is set, the previous user license file is put back
			// at once; the success path below then selects the backup license file.
			if ((flags & 1L) == 1L) {
				if (updateLicenseFile != null && userBackupFile != null) {
					restoreKeyFile(updateLicenseFile, userBackupFile);
				}
			}
			// Both source managers of every open model get the adjusted flags, so the limits of
			// the new license take effect without reopening models.
			long mode = LimitationChecker.adjustFlags(((LData) trialContent.getExtra()).getModification());
			MiremexWorkspace defaultWorkspace = MiremexWorkspace.getWorkspace();
			for (Model model : defaultWorkspace.getModels()) {
				model.getSourceManager().setMode(mode);
				model.getSourceManagerForBuild().setMode(mode);
			}
		} catch (UIException _e) {
			String message = "";
			int result = LimitationChecker.openErrorDialog(_e, null, null, DialogMessages.bo);
			message = _e.getMessage();
			if (message.contains("dongle")) {
				message = String.format("dongle: %s","");
				try {
					String idGlobal = ((LData) com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent().getExtra()).getAdditionalInformation();
					message = String.format("dongle: %s", (String) ((idGlobal != null) ? LimitationChecker.readProperty(idGlobal) : "undefine"));
				}
				catch(Exception _ex) {
					message = String.format("dongle: %s", "undefine");
					_ex.printStackTrace();
				}
			} else {
				message = String.format("hashKey: %s", ""); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					String hashKey = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getHashKey();
					message = String.format("hashKey: %s", hashKey);
				}
				catch(Exception _ex) {
					message = String.format("hashKey: %s", "undefine");
				}
			}

			switch(result) {
			// Choice 0 restores the previous file and invokes the same reflectively looked-up
			// method as verifyEvaluationCode; choice 1 opens the support page with the built
			// message.
			case 0:
				try {
					restoreKeyFile(updateLicenseFile, userBackupFile);

					Class<?> obf = Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString());
					Method bf = obf.getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class);
					bf.invoke(null, 0);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); //$NON-NLS-1$
				}
				break;
			case 1:
				LimitationChecker.openSupportPage(message);
				break;
			}

			// Clearing trialContent makes the finally block restore and reload the previous
			// license.
			trialContent = null;
		} catch (ToolException _e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bi);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(),
					DialogMessages.bi + "\n\n" + DialogMessages.bj); //$NON-NLS-1$
			trialContent = null;
		} finally {
			// Returning from finally also discards any exception still in flight. Whenever no
			// license was kept, the backup is moved back and loaded again so the current license
			// matches the file on disk, and the paste page is shown empty.
			if (trialContent == null) {
				if (userBackupFile != null) {
					restoreKeyFile(updateLicenseFile, userBackupFile);
					try {
						com.xj.miremex.ui.LicenseManager.loadLicense(updateLicenseFile);
						com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();
					} catch (Throwable th2) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), th2);
					}
				}
				infoPage.clear();
				return infoPage;
			}
		}

		// success
		storeLicensePreferences(trialContent);
		deleteBackupKeyFile();

		try {
			// Mode 3 is the one LicenseFileInstaller sets for a server license; that server
			// session is reset before switching to mode 1.
			if (PreferenceHolder.getMode() == 3) {
				LicenseManager.getInstance().reset();
			}

			PreferenceHolder.setMode(1);
			// With bit 0 set the selected file is the backup license file, otherwise the newly
			// written user file; flags > 0 excludes the -1 default.
			if (flags > 0 && (flags & 1L) == 1L) {
				PreferenceHolder.setSelectedFile(com.xj.miremex.ui.LicenseManager.getBackupLicenseFile());
			} else {
				PreferenceHolder.setSelectedFile(updateLicenseFile);
			}
			PreferenceHolder.savePreferences();
		} catch (Throwable t) {
			// If the preferences cannot be saved, an error is shown and the user stays on the
			// paste page.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			MessageDialog.openError(null, "MireMex", DialogMessages.d); //$NON-NLS-1$
			return infoPage;
		}

		return completePage;
	}

	/**
	 * Removes the file at the trial license path, which backupKeyFile uses as the backup location.
	 */
	private void deleteBackupKeyFile() {
		try {
			File backupKeyFile = com.xj.miremex.ui.LicenseManager.getTrialLicenseFile();
			if (backupKeyFile != null && backupKeyFile.exists()) {
				backupKeyFile.delete();
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete backup key file", t); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the current file and renames the backup into its place. The boolean results of
	 * delete and renameTo are not checked, so only a thrown exception shows the error dialog.
	 */
	private void restoreKeyFile(File updateLicenseFile, File userBackupFile) {
		try {
			updateLicenseFile.delete();
			userBackupFile.renameTo(updateLicenseFile);
		} catch (Throwable th2) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bh + "\n\n" //$NON-NLS-1$
					+ userBackupFile.getAbsolutePath());
		}
	}

	/**
	 * Moves an existing license file to the trial license path, first deleting any file already
	 * there. It returns null when there was nothing to back up, and the rename result is not
	 * checked.
	 */
	private File backupKeyFile(File updateLicenseFile) {
		File userBackupFile = null;

		if (updateLicenseFile.exists()) {
			userBackupFile = com.xj.miremex.ui.LicenseManager.getTrialLicenseFile();
			if (userBackupFile.exists()) {
				userBackupFile.delete();
			}
			updateLicenseFile.renameTo(userBackupFile);
		}

		return userBackupFile;
	}

	/**
	 * Reads the pasted text, trims it and replaces each occurrence of a system property's value
	 * with a second value; both the property name and the replacement come from PackedString.
	 * Pattern.quote makes the property value match literally.
	 */
	private String readLicenseText() {
		String text = infoPage.getContent();
		text = text.trim();
		text = text.replaceAll(
				Pattern.quote(System.getProperty(new PackedString(new long[] {-5556182205494689718L,-355023355497884271L,1616707419191272657L}).toString())),
				new PackedString(new long[] {-5217578878472588300L}).toString());
		return text;
	}

	/**
	 * Records the installed license type under keys suffixed with the bundle version, so each
	 * version keeps its own values. Bit 0 marks an evaluation: type 1, one more on the evaluation
	 * counter and a new start time. Otherwise it is type 2, and the applied license is written to
	 * the support file.
	 */
	private void storeLicensePreferences(LicenseContent license) {
		long flags = ((LData) license.getExtra()).getModification();
		String version = MireMexApplication.getBundleVersion();
		Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
		if ((flags & 1L) == 1L) {
			prefs.setValue("MireMex.LicenseType" + version, 1); //$NON-NLS-1$
			// Preferences.getInt returns 0 for a missing key, so the first evaluation install
			// stores 1.
			int counter = prefs.getInt("MireMex.EvaluationCounter" + version); //$NON-NLS-1$
			prefs.setValue("MireMex.EvaluationCounter" + version, counter + 1); //$NON-NLS-1$
			prefs.setValue("MireMex.EvaluationStartDate" + version, System.currentTimeMillis()); //$NON-NLS-1$
		} else {
			prefs.setValue("MireMex.LicenseType" + version, 2); //$NON-NLS-1$
			try {
				com.xj.miremex.ui.LicenseManager.writeSupportFile(com.xj.miremex.ui.LicenseManager.applyLicense(license));
			} catch (UIException _e) {
				String message = "";
				// Same dialog handling as in installLicenseFile: build the "dongle" or "hashKey"
				// message, then choice 0 invokes the reflectively looked-up method and choice 1
				// opens the support page.
				int result = LimitationChecker.openErrorDialog(_e, null, null, DialogMessages.bo);
				message = _e.getMessage();
				if (message.contains("dongle")) {
					message = "dongle: %s";
					String idGlobal = ((LData)license.getExtra()).getAdditionalInformation();
					if (idGlobal != null) {
						try {
							String userDongle = LimitationChecker.readProperty(idGlobal);
							message = String.format("dongle: %s", userDongle);
						}
						catch(IOException _ex) {
							message = String.format("dongle: %s", "undefine");
						}
					}
				} else {
					message = String.format("hashKey: %s", ""); //$NON-NLS-1$ //$NON-NLS-2$
					try {
						String hashKey = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getHashKey();
						message = String.format("hashKey: %s", hashKey);
					} catch(Exception _ex) {
						message = String.format("hashKey: %s", "undefine");
					}
				}

				switch(result) {
				case 0:
					try {
						Class<?> obf = Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString());
						Method bf = obf.getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class);
						bf.invoke(null, 0);
					} catch (Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); //$NON-NLS-1$
					}
					break;
				case 1:
					LimitationChecker.openSupportPage(message);
					break;
				}
			} catch (ToolException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bi, e);
			} catch (LicenseStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Persists the plugin preferences on both branches, including after a failed support-file
		// write.
		MireMexPreferencesPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Saves the form fields to preferences and posts the evaluation form to the request URL with a
	 * timeout of 30000. Any failure sends the user to errorPage with a status text, and success
	 * goes to progressPage.
	 */
	private final IWizardPage submitEvaluationRequest() {
		saveUserInfoFromForm();
		String[] formFieldsValues = buildFormFields();
		try {
			String requestURL = UiMessages.iY;
			String params = SwtUiHelper.buildQueryStringFromArrays(FORM_FIELDS_ARRAY, formFieldsValues, false);
			SwtUiHelper.postRequest(requestURL, params, 30000);
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			errorPage.setStatusText(UiMessages.ea + " " + UiMessages.iM); //$NON-NLS-1$
			return errorPage;
		}
		return progressPage;
	}

	/**
	 * Runs LicenseFileInstaller to get and check a license from the server. Failures are mapped to
	 * a message on choicePage in the same order as in dropLeasedLicense, and the previous host and
	 * port are stored again.
	 */
	private IWizardPage requestLicenseServer(final String serverName, final int serverPort) {
		boolean failed = false;
		choicePage.setErrorMessage(null);
		LicenseFileInstaller installer = new LicenseFileInstaller();
		try {
			getContainer().run(true, false, installer);
		} catch (InvocationTargetException e) {
			Throwable ex = e;
			while (ex.getCause() != null) {
				ex = ex.getCause();
			}
			failed = true;
			if (ex instanceof UnknownHostException) {
				choicePage.setErrorMessage(String.format(UiMessages.mG, ex.getMessage()));
			} else if (ex instanceof MalformedJsonException) {
				choicePage.setErrorMessage(UiMessages.mH);
			} else if (ex instanceof SocketTimeoutException) {
				choicePage.setErrorMessage(UiMessages.mW);
			} else if (ex instanceof GeneralSecurityException || ex instanceof ConnectException) {
				choicePage.setErrorMessage(UiMessages.mU);
			} else if (ex instanceof NoRouteToHostException) {
				choicePage.setErrorMessage(UiMessages.nl);
			} else if (ex instanceof IOException) {
				choicePage.setErrorMessage(UiMessages.mV);
			} else if(ex instanceof NullPointerException){
				choicePage.setErrorMessage(UiMessages.it);
			} else {
				choicePage.setErrorMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if (failed) {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
            prefs.put(PreferenceKeys.LICENSE_SERVER_HOST, serverName);
            prefs.putInt(PreferenceKeys.LICENSE_SERVER_PORT, serverPort);
			return choicePage;
		}
		return completePage;
	}

	/**
	 * Leases a license from the server for this host and user, writes the returned hex as bytes to
	 * the alternative license file and loads it. It then updates the models and records mode 4.
	 * Unlike installLicenseFile, there is no backup: the file is overwritten directly.
	 */
	private IWizardPage leaseLicenseServer(final String serverName, final int serverPort) {
		boolean failed = false;
		choicePage.setErrorMessage(null);

		// Kept as the host name when the local host name cannot be looked up, so the lease request
		// still has a value.
		String hostName = "NOT DEFINED";
		String userName = System.getProperty("user.name");
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ignored) {
		}
		LicenseFetchTask installer = new LicenseFetchTask(hostName, userName);
		try {
			getContainer().run(true, false, installer);
			// The server returns the license file as a hex string, decoded here into the bytes to
			// write.
			byte[] fileContent = DatatypeConverter.parseHexBinary(installer.getLicense());

			File updateLicenseFile = com.xj.miremex.ui.LicenseManager.getAltLicenseFile();
			FileOutputStream os = null;

			try {
				try {
					try {
						if (!updateLicenseFile.getParentFile().exists()) {
							updateLicenseFile.getParentFile().mkdirs();
						}
					} catch (Throwable ignored) {
					}
					os = new FileOutputStream(updateLicenseFile);
					os.write(fileContent);
				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					choicePage.setErrorMessage(DialogMessages.bg + "\n\n" //$NON-NLS-1$
							+ updateLicenseFile.getAbsolutePath());
					return choicePage;
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (Throwable t1) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t1);
						}
					}
				}
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				choicePage.setErrorMessage(
						DialogMessages.bd + "\n\n" //$NON-NLS-1$
								+ DialogMessages.be);
				return choicePage;
			}

			trialContent = null;
			try {
				trialContent = com.xj.miremex.ui.LicenseManager.loadLicense(updateLicenseFile);
				long flags = LimitationChecker.adjustFlags(((LData) trialContent.getExtra()).getModification());
				MiremexWorkspace defaultWorkspace = MiremexWorkspace.getWorkspace();
				for (Model model : defaultWorkspace.getModels()) {
					model.getSourceManager().setMode(flags);
					model.getSourceManagerForBuild().setMode(flags);
				}
			} catch (UIException _e) {
				// The dialog message always starts "dongle: SERVER_DONGLE:" plus the read
				// property, or "undefine"; choice 0 invokes the reflectively looked-up method and
				// choice 1 opens the support page. Failures of the dialog itself are only printed.
				try {
					String message = "";
					int err = LimitationChecker.openErrorDialog(_e, null, null, DialogMessages.bo);
					message = "dongle: %s";
					try {
						String idGlobal = ((LData)com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent().getExtra())
								.getAdditionalInformation();
						message = String.format("dongle: %s", "SERVER_DONGLE:" + ((idGlobal != null)
								? LimitationChecker.readProperty(idGlobal)
								: "undefine"));
					}
					catch(Exception _ex) {
						message = String.format("dongle: %s", "undefine");
						_ex.printStackTrace();
					}
					if (err == 0) {
						try {
							Class<?> obf = Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString());
							Method bf = obf.getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class);
							bf.invoke(null, 0);
						} catch (Exception e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); //$NON-NLS-1$
						}
					} else if (err == 1) {
						LimitationChecker.openSupportPage(message);
					}
				}
				catch (Exception _ex) {
					System.err.println("Error during opening error message dialog");
				}
				choicePage.setErrorMessage(DialogMessages.bi);
				return choicePage;
			} catch (ToolException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				String message = e.getMessage();
				// The detail dialog only appears when the exception has a non-empty message; the
				// page error is set either way.
				if (message != null && !"".equals(message)) { //$NON-NLS-1$
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bi, e);
				}
				choicePage.setErrorMessage(DialogMessages.bi);
				return choicePage;
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				choicePage.setErrorMessage(
						DialogMessages.bi + "\n\n" //$NON-NLS-1$
								+ DialogMessages.bj);
				return choicePage;
			}

			// success
			storeLicensePreferences(trialContent);

			try {
				if (PreferenceHolder.getMode() == 3) {
					LicenseManager.getInstance().reset();
				}

				PreferenceHolder.setMode(4);
				PreferenceHolder.setSelectedFile(updateLicenseFile);
				PreferenceHolder.savePreferences();
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				choicePage.setErrorMessage(DialogMessages.d);
				return choicePage;
			}
			return completePage;
		} catch (InvocationTargetException ex) {
			Throwable ex2 = ex;
			while (ex2.getCause() != null) {
				ex2 = ex2.getCause();
			}
			failed = true;
			// Same root-cause message mapping as dropLeasedLicense, applied to a failed lease
			// request.
			if (ex2 instanceof UnknownHostException) {
				choicePage.setErrorMessage(String.format(UiMessages.mG, ex2.getMessage()));
			} else if (ex2 instanceof MalformedJsonException) {
				choicePage.setErrorMessage(UiMessages.mH);
			} else if (ex2 instanceof SocketTimeoutException) {
				choicePage.setErrorMessage(UiMessages.mW);
			} else if (ex2 instanceof GeneralSecurityException || ex2 instanceof ConnectException) {
				choicePage.setErrorMessage(UiMessages.mU);
			} else if (ex2 instanceof NoRouteToHostException) {
				choicePage.setErrorMessage(UiMessages.nl);
			} else if (ex2 instanceof IOException) {
				choicePage.setErrorMessage(UiMessages.mV);
			} else if(ex2 instanceof NullPointerException){
				choicePage.setErrorMessage(UiMessages.it);
			} else {
				choicePage.setErrorMessage(ex2.getMessage() != null ? ex2.getMessage() : ex2.toString());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex2);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if (failed) {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
            prefs.put(PreferenceKeys.LICENSE_SERVER_HOST, serverName);
            prefs.putInt(PreferenceKeys.LICENSE_SERVER_PORT, serverPort);
			return choicePage;
		}
		return completePage;
	}

	/**
	 * Builds the 17 values sent with FORM_FIELDS_ARRAY, in the same order. The hardware bytes
	 * become uppercase hex of each byte's Long hash code followed by a space; for bytes 10 and -1
	 * this gives "A 0 ". That text is compressed, block-encrypted, Base64-encoded and URL-encoded.
	 */
	private String[] buildFormFields() {
		String hardwareInformaionHash = "";
		try {
			HIA hostInfo = HIA.getInstance();
			if (hostInfo != null) {
				byte[] hwinf = hostInfo.getHostInfo();
				for (byte b: hwinf) {
					hardwareInformaionHash += String.format("%H ", Long.valueOf(b));
				}
			}
			hardwareInformaionHash = URLEncoder.encode(RDataEncryptor.toBase64(
					RDataEncryptor.encryptBlocks(RDataEncryptor.compress(hardwareInformaionHash.getBytes()))),
					"UTF-8");
		} catch (Throwable t) {
			// If a step fails, the error is logged and the field keeps whatever was built so far:
			// "" or the plain hex text.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		String[] formFieldsValues = {
				SwtUiHelper.getProductCode(), //$NON-NLS-1$
	    		MireMexApplication.getBundleVersion(),
	    		SwtUiHelper.getPlatformName(),
	    		keyPage.getFirstName(),
	    		keyPage.getMiddleName(),
	    		keyPage.getLastName(),
	    		keyPage.getCompanyName(),
	    		keyPage.getDepartmentName(),
	    		keyPage.getEmail(),
	    		keyPage.getCountryCode(),
	    		keyPage.getPhone(),
	    		keyPage.getIndustry(), //$NON-NLS-1$
	    		keyPage.getIndustry(),
	    		keyPage.getWww(),
	    		keyPage.getHowHear(),
	    		hardwareInformaionHash,
	    		"miremex6_evaluate_form"
		};
		return formFieldsValues;
	}

	/**
	 * Saves the permanent registration fields. saveUserInfoFromForm writes the same name, company
	 * and email keys, so whichever form was saved last wins.
	 */
	private void saveUserInfoFromPage() {
		Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
		prefs.setValue("MireMex.UserFirstName", userInfoPage.getFirstName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserMiddleName", userInfoPage.getMiddleName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserLastName", userInfoPage.getLastName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserCompanyName", userInfoPage.getCompanyName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserDepartmentName", userInfoPage.getDepartmentName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserEmail", userInfoPage.getEmail()); //$NON-NLS-1$
		MireMexPreferencesPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Saves every evaluation form field to plugin preferences before the request is sent, so the
	 * form can be refilled later.
	 */
	private void saveUserInfoFromForm() {
		Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();

		prefs.setValue("MireMex.UserFirstName", keyPage.getFirstName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserMiddleName", keyPage.getMiddleName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserLastName", keyPage.getLastName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserCompanyName", keyPage.getCompanyName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserDepartmentName", keyPage.getDepartmentName()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserPhone", keyPage.getPhone()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserEmail", keyPage.getEmail()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserWWW", keyPage.getWww()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserIndustry", keyPage.getIndustry()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserAppArea", keyPage.getIndustry()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserHowHear", keyPage.getHowHear()); //$NON-NLS-1$
		prefs.setValue("MireMex.UserCountryCode", keyPage.getCountryCode()); //$NON-NLS-1$

		MireMexPreferencesPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Saves the registration details, computes the hardware hash in a forked runnable and posts
	 * the registration. It returns errorPage when the post fails and finishPage otherwise, even
	 * after the error dialog in the outer catch.
	 */
	private final IWizardPage retrieveHardwareHash() {
		saveUserInfoFromPage();

		try {
			// One-element arrays let the anonymous runnable report back, since it cannot assign
			// local variables; the dialogs are opened after run returns.
			final boolean[] nullInformationHash = new boolean[1];
			final boolean[] emptyInformationHash = new boolean[1];

			userInfoPage.populateRequest(registrationData);
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					byte[] registrationHash = null;
					HIA hostInfo = HIA.getInstance();
					if (hostInfo != null) {
						registrationHash = hostInfo.getHostInfo();
						if (registrationHash == null || registrationHash.length == 0) {
							emptyInformationHash[0] = true;
						}
					} else {
						nullInformationHash[0] = true;
					}

					// Without a hash, hardwareInfo keeps its earlier value ("" at first) and that
					// value is still posted below.
					if (registrationHash != null && registrationHash.length > 0) {
						registrationData.setHardwareInformationHash(registrationHash);
						hardwareInfo = RDataEncryptor.encode(registrationData);
						if (hardwareInfo == null) {
							hardwareInfo = "";
						}
					}
				}
			});

			if (nullInformationHash[0]) {
				MessageDialog.openError(getShell(), DialogMessages.q, DialogMessages.aX);
			}

			if (emptyInformationHash[0]) {
				MessageDialog.openError(getShell(), DialogMessages.q,
						DialogMessages.aY + "\n\n" + DialogMessages.aZ); //$NON-NLS-1$
			}

			try {
				openRegistrationUrl(hardwareInfo, registrationData);
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				errorPage.setStatusText(UiMessages.ea + " " + UiMessages.eb); //$NON-NLS-1$
				return errorPage;
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.ba);
		}

		return finishPage;
	}

	/**
	 * Runs the step for the chosen option and returns its next page. An option the switch does not
	 * list throws a RuntimeException.
	 */
	private final IWizardPage resolveNextPage() {
		IWizardPage page = null;
		choicePage.setErrorMessage(null);
		switch (choicePage.getSelectedOption()) {
		case REQUEST_EVALUATION:
			keyPage.initFields();
			page = keyPage;
			break;
		case ENTER_EVALUATION:
			infoPage.setDescription(UiMessages.iJ);
			page = infoPage;
			break;
		case REQUEST_PERMANENT:
			userInfoPage.initForm();
			page = userInfoPage;
			break;
		case ENTER_PERMANENT:
			infoPage.setDescription(UiMessages.iK);
			page = infoPage;
			break;
		case USE_DONGLE:
			page = runRegistrationTask();
			break;
		case UPDATE_DONGLE:
			runDongleUpdate();
			page = choicePage;
			break;
		case LICENSE_SERVER:
		case LEASE_LICENSE_SERVER:
		case DROP_LEASED_LICENSE_SERVER:
			// The stored host and port (default "" and 8443) are compared with the typed ones, and
			// the typed values are stored. The step gets the old values to put back on failure.
			// For example, stored A:8443 and typed B:9443 leave B:9443 during the attempt and
			// A:8443 after a failure.
			IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui"); //$NON-NLS-1$
			String oldServerName = prefs.get(PreferenceKeys.LICENSE_SERVER_HOST, ""); //$NON-NLS-1$
			int oldServerPort = prefs.getInt(PreferenceKeys.LICENSE_SERVER_PORT, 8443);
			String newServerName = choicePage.getServerName();
			int newServerPort = choicePage.getServerPort();
			if (!oldServerName.equals(newServerName)) {
				prefs.put(PreferenceKeys.LICENSE_SERVER_HOST, newServerName);
			}
			if (oldServerPort != newServerPort) {
				prefs.putInt(PreferenceKeys.LICENSE_SERVER_PORT, newServerPort);
			}

			if (choicePage.getSelectedOption() == LicensePage.LicenseOption.LICENSE_SERVER) {
				page = requestLicenseServer(oldServerName, oldServerPort);
			} else if (choicePage.getSelectedOption() == LicensePage.LicenseOption.LEASE_LICENSE_SERVER) {
				page = leaseLicenseServer(oldServerName, oldServerPort);
			} else if (choicePage.getSelectedOption() == LicensePage.LicenseOption.DROP_LEASED_LICENSE_SERVER) {
				page = dropLeasedLicense(oldServerName, oldServerPort);
			}
			break;
		default:
			throw new RuntimeException();
		}
		return page;
	}

	/**
	 * Runs the dongle check with tracker mode 0. A failed check then goes to counterPage for a PIN
	 * without an error message or a counted attempt.
	 */
	private IWizardPage runRegistrationTask() {
		ServerLicenseTask task = new ServerLicenseTask();
		try {
			getContainer().run(true, false, task);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		WizardPage page = task.getPage();
		if (task.getErrorMessage() != null) {
			page.setErrorMessage(task.getErrorMessage());
		}

		return page;
	}

	private void runDongleUpdate() {
		if (dongleUpdateAction != null) {
			dongleUpdateAction.run();
		}
	}

	/**
	 * Removes the user license file; used after a dongle or server activation. Failures are only
	 * logged.
	 */
	private final void deleteSoftwareKey() {
		try {
			File keyFile = com.xj.miremex.ui.LicenseManager.getUserLicenseFile();
			if (keyFile != null && keyFile.exists()) {
				keyFile.delete();
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete software key", t); //$NON-NLS-1$
		}
	}

	/**
	 * Removes the alternative license file that leaseLicenseServer writes; failures are only
	 * logged.
	 */
	private final void deleteSoftwareServerKey() {
		try {
			File keyFile = com.xj.miremex.ui.LicenseManager.getAltLicenseFile();
			if (keyFile != null && keyFile.exists()) {
				keyFile.delete();
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete software server key", t); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a form-encoded body with the URL-encoded full name, email and hash after parameter
	 * names built from PackedString values, plus a fixed tail, and posts it to the registration
	 * URL. It throws IllegalArgumentException when hwhash or registrationData is null.
	 */
	private final void openRegistrationUrl(String hwhash, RData r) throws Exception {
		if (hwhash != null && registrationData != null) {
			String url = new PackedString(new long[] {-2371407971642458224L,-6874439426434062004L}).toString() + URLEncoder.encode(r.getFirstName() + " " + r.getLastName(),"UTF-8") + "&" + //$NON-NLS-4$
					new PackedString(new long[] {4744922232699270237L,-3750824703546033752L}).toString() + URLEncoder.encode(r.getEmail(), "UTF-8") + "&" + //$NON-NLS-2$
					new PackedString(new long[] {6909794546832400826L,-3026466296110534094L}).toString() + URLEncoder.encode(hwhash, "UTF-8") + "&" + //$NON-NLS-3$
					new PackedString(new long[] {3428457151674262138L,7941087094560413491L,4971283838423110468L}).toString(); //$NON-NLS-1$
			SwtUiHelper.postRequest(UiMessages.iZ, url, 30000);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies the encoded hash to the clipboard for the user to paste, then opens the registration
	 * page with the name and email in the query. Any failure is logged and shown with its message.
	 */
	private final void copyAndOpenUrl(String hwhash, RData r) {
		try {
			Clipboard clipboard = new Clipboard(this.getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new String[] { hwhash }, new Transfer[] { textTransfer });
			clipboard.dispose();
			String url = UiMessages.iZ + "?from=" + URLEncoder.encode(r.getFirstName() + " " + r.getLastName(),"UTF-8") + "&" + //$NON-NLS-4$
					"email=" + URLEncoder.encode(r.getEmail(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			SwtUiHelper.openInBrowser(url);
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			MessageDialog.openError(this.getShell(), "MireMex", DialogMessages.bk + " " + t.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public final boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Finish is only offered on completePage and finishPage.
		if (currentPage == completePage || currentPage == finishPage) {
			return true;
		}

		return false;
	}

	@Override
	public boolean performCancel() {
		// Cancel does nothing on completePage, matching the disabled Cancel button set in
		// getNextPage.
		if (getContainer().getCurrentPage() == completePage) {
			return false;
		} else {
			return super.performCancel();
		}
	}

	/**
	 * Saves preferences and resets the cached modification. When surveys are enabled and the
	 * install ended on completePage with an option other than dropping a lease or the license
	 * server, it calls promptRestart if requiresSurvey holds.
	 */
	@Override
	public final boolean performFinish() {
		PreferenceHolder.savePreferences();
		com.xj.miremex.ui.LicenseManager.resetCachedModification();

		if (surveyEnabled) {
			if (getContainer().getCurrentPage() == completePage
					&& choicePage.getSelectedOption() != LicensePage.LicenseOption.DROP_LEASED_LICENSE_SERVER
					&& choicePage.getSelectedOption() != LicensePage.LicenseOption.LICENSE_SERVER) {
				if (requiresSurvey()) {
					SwtUiHelper.promptRestart();
				}
			}
		}

		return true;
	}

	/**
	 * True when hasFlag reports bit 32768 or bit 512 in the loaded license's modification value;
	 * trialContent must be non-null.
	 */
	private boolean requiresSurvey() {
		long modification = ((LData) trialContent.getExtra()).getModification();
		if (com.xj.miremex.ui.LicenseManager.hasFlag(modification, 32768L)
				|| com.xj.miremex.ui.LicenseManager.hasFlag(modification, 512L)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final IWizardPage getPreviousPage(IWizardPage page) {
		// Back from the evaluation form always returns to the options. Other pages use the
		// wizard's list order, and the paste area is cleared whenever Back lands on it.
		if(page == keyPage) {
			return choicePage;
		} else {
			IWizardPage previousPage = super.getPreviousPage(page);
			if(infoPage.equals(previousPage)) {
				infoPage.clear();
			}
			return previousPage;
		}
	}

	public boolean isResumeEntry() {
		return resumeEntry;
	}

	public void setResumeEntry(boolean resumeEntry) {
		this.resumeEntry = resumeEntry;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Runs the dongle check and then requests a license, leaving the next page and any error
	 * message for the caller to read after the container's run returns. Defaults are choicePage,
	 * no error and mode 0.
	 */
	private class ServerLicenseTask implements IRunnableWithProgress {

		private WizardPage page;
		private String errorMessage;
		private int mode;

		public ServerLicenseTask() {
			this.page = choicePage;
			this.errorMessage = null;
			this.mode = 0;
		}

		@Override
		public void run(IProgressMonitor monitor) {
			KeyFactory2 factory;
			try {
				factory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				page = choicePage;
				errorMessage = UiMessages.hj;
				return;
			}

			DongleProtocol protocol = new DongleProtocol(factory);
			// The mode is the PIN from verifyEvaluationCode, or 0 when no PIN was entered yet.
			AttemptTracker tracker = new AttemptTracker(mode);
			try {
				protocol.process(tracker);
				if (!tracker.isPassed()) {
					// Only a check with a PIN counts as a failure and adds to failedAttempts;
					// either way the user is sent to the PIN page.
					if (mode != 0) {
						errorMessage = UiMessages.iE;
						failedAttempts++;
					}

					page = counterPage;
					return;
				}
			} catch (Exception e) {
				// An exception from the check is only logged, and the license request below still
				// runs.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new PackedString(new long[] {-8002299722156077011L,5244508620948642566L,-4870516768354360079L,8338313217550005254L}).toString(), e);
			}

			try {
				trialContent = com.xj.miremex.ui.LicenseManager.requestLicense();
				// A null license leaves page and error at their defaults, so the user returns to
				// the options without a message.
				if (trialContent == null) {
					return;
				}

				com.xj.miremex.ui.LicenseManager.checkSupportEnd(trialContent);

				// A server license session (mode 3) is reset before switching to mode 2.
				if(PreferenceHolder.getMode() == 3) {
					LicenseManager.getInstance().reset();
				}

				PreferenceHolder.setMode(2);

				long flags = LimitationChecker.adjustFlags(((LData) trialContent.getExtra()).getModification());
				MiremexWorkspace defaultWorkspace = MiremexWorkspace.getWorkspace();
				for (Model model : defaultWorkspace.getModels()) {
					model.getSourceManager().setMode(flags);
					model.getSourceManagerForBuild().setMode(flags);
				}

				// The software and server license files are removed once the dongle license is
				// active.
				deleteSoftwareKey();
				deleteSoftwareServerKey();

				// success
				page = completePage;
				return;
			} catch (LicenseServerException _e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), UiMessages.ir, _e);
				errorMessage = UiMessages.ir;
				page = choicePage;
			} catch (UIException _e) {
				// run executes off the UI thread because the container runs it forked, so the
				// dialog is opened through syncExec.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						try {
							String message = "";
							int err = LimitationChecker.openErrorDialog(_e, null, null, DialogMessages.bo);

							message = "dongle: %s";
							try {
								String idGlobal = ((LData) com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent().getExtra()).getAdditionalInformation();
								message = String.format("dongle: %s", (String) ((idGlobal != null) ? LimitationChecker.readProperty(idGlobal) : "undefine"));
							}
							catch(Exception _ex) {
								// Falls back to the text between the first "(" and first ")" of
								// the exception message, including the "(". For "No dongle (ABC12)
								// found" this gives "dongle: (ABC12"; a "(" at index 0 is
								// rejected.
								String message2 = _e.getMessage();
								if(message2 != null && message2.length() > 0) {
									int idx1 = message2.indexOf("(");
									int idx2 = message2.indexOf(")");
									if((idx1 > 0 && idx2 > 0) && (idx1 < message2.length() && idx2 < message2.length())) {
										message = String.format("dongle: %s", message2.substring(idx1, idx2));
									}
									else {
										message = String.format("dongle: %s", "undefine");
									}
								}
								else {
									message = String.format("dongle: %s", "undefine");
								}
								_ex.printStackTrace();
							}

							if (err == 0) {
								try {
									Class<?> obf = Class.forName(new PackedString(new long[] {-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString());
									Method bf = obf.getMethod(new PackedString(new long[] {6302221240974918402L,7343216803912882386L}).toString(), int.class);
									bf.invoke(null, 0);
								} catch (Exception e) {
									ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); //$NON-NLS-1$
								}
							} else if (err == 1) {
								LimitationChecker.openSupportPage(message);
							}
						}
						catch (Exception _ex) {
							System.err.println("Error during opening error message dialog");
						}
					}
				});
				page = choicePage;
			} catch (ToolException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.bi, e);
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				errorMessage = UiMessages.it;
				page = choicePage;
			}
		}

		public WizardPage getPage() {
			return page;
		}

		public void setMode2(int mode) {
			this.mode = mode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * Refreshes the server license, verifies its signature, reads the serialized license data and
	 * compares its hardware hash with this host. It then sets mode 3, updates the models and
	 * removes the local license files.
	 */
	private class LicenseFileInstaller implements IRunnableWithProgress {

		public LicenseFileInstaller() {
		}

		@Override
		public void run(IProgressMonitor monitor) {
			try {
				Signature fsign;
				try {
					License result = LicenseManager.getInstance().refreshLicense();
					byte[] signature = DatatypeConverter.parseHexBinary(result.getMds());
					byte[] message = DatatypeConverter.parseHexBinary(result.getMsg());
					// The signature algorithm name comes from a PackedString value; verification
					// is skipped when no public key is available.
					fsign = Signature.getInstance(new PackedString(new long[] {-3324808917914538811L,-3115036010294539395L,4790671793363594163L}).toString());
					PublicKey key = PublicKeyProvider.getPublicKey();
					// perform signature validation
					if (key != null) {
						fsign.initVerify(key);
						fsign.update(message);
						if (!fsign.verify(signature)) {
							throw new Exception(DialogMessages.E);
						}
					}
					byte[] ldata = DatatypeConverter.parseHexBinary(result.getLdata());
					ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(ldata));
					LData lData = (LData) is.readObject();
					HIA hostInfo = HIA.getInstance();
					// The hash check only runs when HIA.getInstance returns an instance.
					if (hostInfo != null && !Arrays.equals(hostInfo.getHostInfo(), lData.getHardwareInformationHash())) {
						throw new Exception(DialogMessages.E);
					}
					trialContent = new LicenseContent();
					trialContent.setExtra(lData);
					com.xj.miremex.ui.LicenseManager.checkSupportEnd(trialContent);
					PreferenceHolder.setMode(3);

					long flags = ((LData) trialContent.getExtra()).getModification();
					flags = LimitationChecker.adjustFlags(flags);
					MiremexWorkspace defaultWorkspace = MiremexWorkspace.getWorkspace();
					for (Model model : defaultWorkspace.getModels()) {
						model.getSourceManager().setMode(flags);
						model.getSourceManagerForBuild().setMode(flags);
					}

					deleteSoftwareKey();
					deleteSoftwareServerKey();
				} catch (Exception e) {
					// Wrapped so requestLicenseServer receives it as InvocationTargetException and
					// unwraps it to the root cause.
					throw new InvocationTargetException(e);
				}
			} catch (Throwable throwable) {
				// run declares no checked exceptions, so sneakyThrow rethrows the
				// InvocationTargetException unchanged past the compiler check.
				throw sneakyThrow(throwable);
			}
		}

	}

	/**
	 * The cast to T is erased at runtime, so any Throwable is thrown unchanged without being
	 * declared. The RuntimeException return type only lets callers write throw; the method never
	 * returns normally.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
	    throw (T)t;
	}

}
