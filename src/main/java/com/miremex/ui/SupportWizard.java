/*
 * Runs a three-page support wizard: a question page, a model-selection page, and a result page
 * reached only through performFinish. performFinish runs submitQuestion under a busy cursor.
 * submitQuestion first loops until it obtains license content, with the verification path chosen
 * by a mode parsed from description. It then builds a multipart/form-data POST from the user's
 * email, the license data and an optional attachment, which may be one chosen file, one model
 * file, or a zip made by zipModelFiles and copyModelFiles. The send counts as delivered only when
 * the response contains SUCCESS_MESSAGE.
 */
package com.miremex.ui;

import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;
import com.xj.miremex.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class SupportWizard extends Wizard implements HidableWizard
{

	/**
	 * The reply body must contain this text, or submitQuestion throws and the wizard reports an
	 * error.
	 */
	private static final String SUCCESS_MESSAGE = "Your question successfully submitted";

	/**
	 * Represents a page for inputting of A question
	 */
	private SupportRequestPage questionPage;
	/**
	 * Represents a page for result of submitting A question
	 */
	private ResultPage resultPage;

	/**
	 * Comes after questionPage; its selected model and checked files decide what gets attached.
	 */
	private ModelSelectionPage modelPage;

	/**
	 * Multipart boundary: every form part begins with DASHES + BOUNDARY, and the body ends with
	 * DASHES + BOUNDARY + DASHES.
	 */
	private static final String BOUNDARY = "Q29kZSB3YXMgd3JpdHRlbiBieSBOaWtvbGFpIFJhc3NhZGlu";
	private static final String CRLF = "\r\n";
	private static final String DASHES = "--";
	/** The extension portion of the zip file. */
	public static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$
	/**
	 * Receives changeIcon calls through refreshIcon.
	 */
	private SupportServicesAction supportAction;
	private String question;
	/**
	 * Parsed at submit time to choose the license mode; an "undefine" placeholder in it may be
	 * replaced before sending.
	 */
	private String description;

	/**
	 * Constructor
	 */
	public SupportWizard(SupportServicesAction action) {
		setWindowTitle(UiMessages.SUPPORT_WINDOW_TITLE);
		this.supportAction = action;
	}
	
	/**
	 * A non-empty question prefills the question page; desc becomes the description used for mode
	 * selection and the question body.
	 */
	public SupportWizard(SupportServicesAction action, String question, String desc) {
		this(action);
		this.question =  question;
		this.description = desc;
	}

	@Override
	public void addPages() {
		super.addPages();
		if (question != null && question.length() > 0) {
			questionPage = new SupportRequestPage(question);
		}
		else {
			questionPage = new SupportRequestPage();
		}
		 // Marked complete straight away so the user can move on before any input check runs.
		 questionPage.setPageComplete(true);
		 addPage(questionPage);

		modelPage = new ModelSelectionPage();
		 addPage(modelPage);

		resultPage = new ResultPage();
		addPage(resultPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Only the question page has a successor; every other page returns null, so the result
		// page is shown only by performFinish.
		if (page == questionPage) {
			return modelPage;
		}
		return null;
	}

	/**
	 * Submit question
	 * 
	 * @throws UIException
	 *            if the question could not be delivered
	 */
	private final void submitQuestion() throws UIException {
		LicenseContent content = null;
		URLConnection urlConnection = null;
		// Repeats until license content is obtained. After each failure it logs and opens a choice
		// dialog, then tries again unless the reflective call under choice 0 fails, which throws
		// out of the method.
		while (content == null) {
				try {
					Object m = null;

					// The text after the first colon sets the mode: more than 30 characters gives
					// mode 1, containing SERVER_DONGLE gives 4, and anything else gives 2; for
					// example, "id:abc" selects 2. Without a colon the stored mode is left as it
					// is.
					if(description != null && description.length() > 0){
						String[] res = description.split(":");
						if (res.length > 1)
						{
							if (res[1].length() > 30)
								PreferenceHolder.setMode(1);
							else if (res[1].contains("SERVER_DONGLE"))
								PreferenceHolder.setMode(4);
							else
								PreferenceHolder.setMode(2);
						}
					}

					if (PreferenceHolder.getMode() == 1
							|| PreferenceHolder.getMode() == 4) {
						content = com.xj.miremex.ui.LicenseManager.getCurrentLicense()
								.getContent();
						// content is now non-null, so continue re-tests the loop condition and
						// leaves the loop.
						continue;
					}

					if (PreferenceHolder.getMode() == 3) {
						// Verify the license signature and the host info

						License lic = LicenseManager.getInstance().getLicense();

						// Mode 3 checks the stored signature over the hex message with the
						// signature algorithm named by the PackedString value; when
						// PublicKeyProvider returns null, the check is skipped.
						byte[] sig = DatatypeConverter.parseHexBinary(lic
								.getMds());
						byte[] msg = DatatypeConverter.parseHexBinary(lic
								.getMsg());

						Signature s = Signature.getInstance(new PackedString(new long[]{
								-3324808917914538811L, -3115036010294539395L,
								4790671793363594163L}).toString());

						PublicKey publicKey = PublicKeyProvider.getPublicKey();

						if (publicKey != null) {
							s.initVerify(publicKey);
							s.update(msg);
							if (!s.verify(sig))
								throw new Exception();
						}

						byte[] msgBin = DatatypeConverter.parseHexBinary(lic
								.getLdata());
						// The license's hex-encoded data is deserialized into LData; its hardware
						// hash must equal the host info, unless HIA has no instance.
						LData ldata = (LData)new ObjectInputStream(
								new ByteArrayInputStream(msgBin)).readObject();

						HIA hia = HIA.getInstance();
						if (hia != null
								&& (!Arrays.equals(hia.getHostInfo(),
										ldata.getHardwareInformationHash()))) {
							throw new Exception();
						}
						content = new LicenseContent();
						content.setExtra(ldata);
					} else if (PreferenceHolder.getMode() == 2) {

						KeyFactory2 kf = KeyFactory2
								.forKey(DongleProtocol.DEFAULT_KEY);

						DongleProtocol protocol = new DongleProtocol(kf);

						// The challenge is 40 random decimal digits, which the dongle signs and
						// which is checked with SHA1withRSA against the provider key.
						StringBuilder sb = new StringBuilder();
						Random r = new Random();
						for (int i = 0; i < 40; i++) {
							sb.append(r.nextInt(10));
						}

						String challenge = sb.toString();
						SignedRequest signedRequest = new SignedRequest(
								challenge.getBytes());
						signedRequest.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);

						// sending the signature request
						protocol.send(signedRequest);
						byte[] challenge2 = signedRequest.getSignature();
						Signature signature = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							signature.initVerify(publicKey);
							signature.update(challenge.getBytes());
							if (!signature.verify(challenge2)) {
								throw new Exception();
							}
						}

						LicenseResponse request = new LicenseResponse(true);
						request.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);

						// sending the license request
						protocol.send(request);
						// The license request is filled in by protocol.send, and its content
						// becomes the loop result.
						content = request.getContent();

					} else {
						// Any mode other than 1 to 4 is reported through the catch below like any
						// other failure.
						throw new Exception(
								DialogMessages.UNSUPPORTED_RESPONSE);
					}
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					switch (LimitationChecker.openChoiceDialog()) {
					case 0:
						try {
							// Choice 0 calls a static method, whose class and name come from
							// PackedString values, with argument 0; if that fails, an
							// IllegalStateException leaves the retry loop.
							Class<?> targetClass = Class
									.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
											-1333480530263546341L}).toString());
							Method targetMethod = targetClass
									.getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
											int.class);
							targetMethod.invoke(null, 0);
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
									t);
							throw new IllegalStateException(t);
						}
						break;
					case 1:
						// Choice 1 shows the exit dialog except in mode 2; after that the loop
						// tries again.
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					}
				}
		} // end of while
            // Whichever mode succeeded, the content's extra holds the LData that supplies the
            // personal and order fields below.
            LData data = (LData) content.getExtra();
            HttpURLConnection httpConnection = null;
            try {

            	// put E-mail address to preferences
            	Preferences prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
            	// The email is saved to preferences before connecting, so it is kept even if
            	// delivery fails.
            	String email = questionPage.getEmail();
            	prefs.setValue("UserEmail", email);
                MireMexPreferencesPlugin.getDefault().savePluginPreferences();

            	// setup connection to server
            	String address = new PackedString(new long[]{-1922162196536566537L,
                    8611887754145348147L, -6398083334991715428L, 1485083518475061238L,
                    1055861197461313925L, 139140565343380620L}).toString();

                String urlString = address;
                URL url = new URL(urlString);
                URLConnection connection;
                connection = url.openConnection();
                // Kept so the finally block can close the response stream.
                urlConnection = connection;
                
                ProxySettings.applySystemProxy();

                // The cast needs an HTTP URL; any other connection type fails here and is reported
                // as a UIException.
                httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // A 30-second read timeout; no connect timeout is set here.
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);

                // prepare parameters
                HashMap<String, String> params = new HashMap<String, String>();

                String fullname = data.getFirstName() + " " + data.getLastName();
                // When both name parts are empty, a fixed label is sent instead.
                if (fullname.trim().length() == 0) {
                    fullname = "USB Dongle User";
                }
                params.put("fullname", fullname);
                params.put("organization", data.getCompanyName().length() > 0 ? data.getCompanyName() : "---");
                params.put("email", email);
                params.put("orderno", data.getOrderId() != null ? data.getOrderId() : "");
                params.put("edition", getEditionName());
                params.put("os", System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.version"));
                params.put("version", MireMexApplication.getBundleVersion());
                // The "undefine" placeholder is replaced by the text after the first '=' in the
                // additional information; for example, "id=42" gives "42". replaceAll treats both
                // strings as a regex and a replacement pattern.
                if(description != null && description.contains("undefine")) {
                	String addInfo = data.getAdditionalInformation();
                	String[] res = addInfo.split("=");
                	if (res.length > 1) {
                		description = description.replaceAll("undefine", res[1]);
                	}
                }
               
                // The question body joins the description (followed by a blank line if present), a
                // fixed header, the license support text, the modification names and the page
                // description.
                params.put("question", (description != null && description.length() > 0 ? description+CRLF+CRLF : "") + new PackedString(new long[]{-8535845316970780708L, 7150542058269588693L,
                        59242002392890597L, -1915635423481444070L}).toString() + LicenseInfoDialog.getSupportText(data) + "\n"
                        + describeModifications(data) + "\n" + questionPage.getDescription());
                params.put("__iform", "support");

                StringBuffer parameterBuffer = new StringBuffer();

                // Each parameter becomes one part: a boundary line, a Content-Disposition header,
                // a blank line, then the value; HashMap iteration makes the part order
                // unspecified.
                Iterator<String> names = params.keySet().iterator();
                while (names.hasNext()) {
                    String name = names.next();
                    parameterBuffer.append(DASHES);
                    parameterBuffer.append(BOUNDARY);
                    parameterBuffer.append(CRLF);
                    parameterBuffer.append("Content-Disposition: form-data; name=\"").append(name).append('"');
                    parameterBuffer.append(CRLF);
                    parameterBuffer.append(CRLF);
                    parameterBuffer.append(params.get(name));
                    parameterBuffer.append(CRLF);
                }

                // An empty path means the user chose no file of their own.
                File file = (new String("").equals(questionPage.getFilePath())) ? null : new File(questionPage.getFilePath());
                boolean isTemp = false;
                if(questionPage.isAgreed()){
                	Model model = modelPage.getSelectedModel();

                	// A modified model is saved first, so that the attached files match what is in
                	// the editor.
                	if(model.isDirty()){
                		SaveAction.save(model);
                	}


                	// With no user file, one checked file is sent as it is and several are zipped;
                	// with a user file, any checked files cause a zip of everything. isTemp marks
                	// a zip that must be deleted after upload.
                	File[] selectedTemp = modelPage.getCheckedFiles();
                	if(file == null ){
                		if(selectedTemp.length == 1){
                			file = selectedTemp[0];
                		} else if(selectedTemp.length > 1){
                			file = zipModelFiles(file);
                			isTemp = true;
                		}
                	} else
                		if(selectedTemp.length>0){
            				file = zipModelFiles(file);
            				isTemp = true;
            			}

                }
                // The attachment part is always written, with an empty filename and no content
                // when nothing is attached.
                parameterBuffer.append(DASHES).append(BOUNDARY).append(CRLF);

                // attachment header
                parameterBuffer.append("Content-Disposition: form-data; name=\"model\"; filename=\"");
                parameterBuffer.append((file == null) ? "" : file.getName());
                parameterBuffer.append('"');
                parameterBuffer.append(CRLF);
                parameterBuffer.append("Content-Type").append(": ").append("application/octet-stream");
                parameterBuffer.append(CRLF);
                parameterBuffer.append(CRLF);

                String parameterString = parameterBuffer.toString();
                String ending = CRLF + DASHES + BOUNDARY + DASHES + CRLF + CRLF;

                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                // The declared length adds the header text, the closing marker and the file size;
                // for example, 1000 + 58 + 2048 = 3106 for a 2048-byte file.
                long length = parameterString.length() + ending.length();
                if (file != null) {
                	length += file.length();
                }

                connection.setRequestProperty("Content-Length", Long.toString(length));

                connection.connect();

                byte[] bytes = parameterString.getBytes("UTF-8");
                connection.getOutputStream().write(bytes);
                connection.getOutputStream().flush();

                int read;
                byte[] readBytes = new byte[32768];

                // The file is streamed in 32 KB chunks; a missing file is logged and rethrown, and
                // reaches the caller as a UIException.
                if (file != null) {
                	FileInputStream fis = null;
                	try {
                		fis = new FileInputStream(file);
                	} catch (FileNotFoundException e) {
                		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                		throw e;
                	}
                	try {
                		while (true) {
                			read = fis.read(readBytes);
                			if (read == -1) {
                				break;
                			}
                			connection.getOutputStream().write(readBytes, 0, read);
                		}
                	} finally {
                		fis.close();
                	}
                	connection.getOutputStream().flush();
                }

                byte[] endingBytes = ending.getBytes("UTF-8");
                connection.getOutputStream().write(endingBytes);
                connection.getOutputStream().flush();
                // The request body is closed before the response is read.
                connection.getOutputStream().close();
                // Remove the folder of the temporary zip archive
                if(isTemp){
                	// Deletes the whole directory that holds the temporary zip.
                	FileUtils.deleteDirectory(file.getParentFile());
                }

                String response = "";
                int pos = 0;
                read = 1024;
                // The reply is read into the same 32 KB buffer, at most 1024 bytes per read and
                // never more than the previous read returned; for example, reads of 1024, 1024 and
                // 300 bytes followed by end of stream give pos 2348.
                while (pos < readBytes.length && (read = connection.getInputStream().read(readBytes, pos, Math.min(read, readBytes.length - pos))) > 0) {
                    pos += read;
                }
                response = new String(readBytes, 0, pos, "UTF-8");
               
                
                if (response != null && response.contains(SUCCESS_MESSAGE)) {
                	// success - do nothing here
                } else {
                	throw new Exception("Message is not delivered. No response received.");
                }

            } catch (final UIException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                throw e;
            } catch (final Throwable e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                throw new UIException(e);
            } finally {
            	// Cleanup failures are only logged, so they do not replace an exception already in
            	// flight.
            	if (urlConnection != null) {
            		try {
            			urlConnection.getInputStream().close();
            		} catch (final Throwable t) {
            			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
            		}
            	}
            	if (httpConnection != null) {
            		try {
            			httpConnection.disconnect();
            		} catch (final Throwable t) {
            			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
            		}
            	}
            }
	}

	/**
	 * Returns null when no files are checked or no model is selected. With an attachment, it pairs
	 * that file with a same-named path in the temp folder and copies the model files into a
	 * subfolder named after the model; without one, the model files go to the temp root. The zip
	 * is named after the model.
	 */
	private File zipModelFiles(File attachmentFile){
		File[] files = modelPage.getCheckedFiles();
		Model model = modelPage.getSelectedModel();
		if(files.length==0||model==null){
			return null;
		}
		try {
			String folder = model.getModelFolder();
			folder = folder.substring(0, folder.lastIndexOf(File.separator));
			File tempFolder = FileUtils.createTempDirectory();

			// Folder that holds the model file; copyModelFiles measures relative paths from it.
			File absFolder = new File(model.getFileName()).getParentFile();
			//Relative Path Handling
			if(attachmentFile == null){
				copyModelFiles(files, tempFolder, absFolder);
			} else {
				String tempPath = tempFolder.getAbsolutePath()+File.separator+attachmentFile.getName();
				FileUtils.copyFile(new File(tempPath), attachmentFile);
				tempPath = tempFolder.getAbsolutePath()+File.separator+model.getName();
				File modelDir = new File(tempPath);
				modelDir.mkdir();
				copyModelFiles(files, modelDir, absFolder);
			}

			String outFileName = model.getName() + ZIP_EXTENSION;
			File zipFile = ZipUtils.addFolderToZip(tempFolder.getAbsolutePath(), outFileName, tempFolder.listFiles(), true);
			// The temp folder is removed once the zip has been built from its contents.
			FileUtils.deleteDirectory(tempFolder);
			return zipFile;
		} catch (IOException exc) {
			exc.printStackTrace();
			throw new IllegalStateException(exc);
		}
	}

	/**
	 * Directories are recreated and copied recursively, with themselves as the new base. Files
	 * directly in absFolder are copied straight into dest. Deeper files get their intermediate
	 * folders rebuilt first; for example, with base /m, /m/a/b/x.dat splits into "", a, b, x.dat,
	 * which creates dest/a and dest/a/b, and the recursion then copies x.dat into dest/a/b.
	 */
	private void copyModelFiles(File[] files, File dest, File absFolder){
		for (int i = 0; i < files.length; i++) {
			try{
				File src = files[i];
				String filePath = dest.getAbsolutePath()+File.separator + src.getName();
				File copy = new File(filePath);
				if(src.isDirectory()){
					File[] la = src.listFiles();
					copy.mkdir();
					copyModelFiles(la, copy, src);
				}else{
					if(src.getParentFile().equals(absFolder)){
							FileUtils.copyFile(copy, src);
					}else{
					//Create Sub-Directory and recopy it.
						String oldPath = src.getAbsolutePath();
						String parentPath = absFolder.getAbsolutePath();
						String newPath = dest.getAbsolutePath();
						File folder = null;
						String subPath = oldPath.substring(oldPath.indexOf(parentPath)+parentPath.length(), oldPath.length());
						// LITERAL matters because the Windows separator, a backslash, is a regex
						// escape character.
						String[] sPaths = Pattern.compile(File.separator, Pattern.LITERAL).split(subPath);
						for(int index = 0; index < sPaths.length-1; index ++){
							String s = sPaths[index];
							if(!s.equals("")){
								newPath+=File.separator+s;
								folder = new File(newPath);
								folder.mkdir();
							}
						}
						if(folder != null){
							copyModelFiles(new File[]{src}, folder, src.getParentFile());
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
	    }
	}


	/**
	 * Maps the license product type to the edition name sent to the server; any other type throws,
	 * and submitQuestion turns that into a UIException.
	 */
	private final String getEditionName() {
		switch (com.xj.miremex.ui.LicenseManager.getProductType()) {
		case 74:
			return new PackedString(new long[]{-6482621099183629464L, -7918609780568013944L,
					7160142693238192912L}).toString();
		case 307:
			return new PackedString(new long[]{-362147131623009829L, -69238809334065862L}).toString();
		case 1232:
			return new PackedString(new long[]{-5176825419533072399L, -1495887506161212698L,
					-5087838594959060349L}).toString();
		default:
			throw new IllegalStateException(new PackedString(new long[]{-4981428456466454023L,
					4586920252060601930L, 5138069605494111960L}).toString());
		}
	}

	/**
	 * Each of bits 0x1, 0x200 and 0x1000 that is set adds a space and its message; for example,
	 * 0x201 gives " " + MODIFICATION_1 + " " + MODIFICATION_2.
	 */
	private final String describeModifications(LData ldata) {
		String bitDescription = "";

		if ((ldata.getModification() & 1L) == 1L) {
			bitDescription += " " + UiMessages.MODIFICATION_1;
		}
		if ((ldata.getModification() & 0x200) == 0x200) {
			bitDescription += " " + UiMessages.MODIFICATION_2;
		}
		if ((ldata.getModification() & ((long) 0x1000)) == 0x1000) {
			bitDescription += " " + UiMessages.MODIFICATION_3;
		}

		return bitDescription;
	}

	@Override
	public boolean canFinish() {
		// finished when resultPage
		if (getContainer().getCurrentPage() == resultPage) {
			return true;
		}
		if (getContainer().getCurrentPage() == modelPage && questionPage.isAgreed()
			&& modelPage.isPageComplete() && questionPage.getDescription().length() > 0) {
			return true;
		}
		if (getContainer().getCurrentPage() == questionPage && questionPage.isPageComplete()
			&& questionPage.getDescription().length() > 0 && !questionPage.isAgreed()) {
			if (questionPage.isAttachChecked()) {
				if (questionPage.getFilePath().length() > 0) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean performFinish() {

		// A second Finish press on the result page closes the wizard; the first returns false and
		// keeps it open to show the outcome.
		if (getContainer().getCurrentPage() == resultPage) {
			return true;
		}

		// start busy indication
		final Display display = Display.getDefault();
		BusyIndicator.showWhile(display, new Runnable() {

            @Override
			public void run() {

				try {
					submitQuestion();
					resultPage.setErrorMessage(null);
					resultPage.clear();
					resultPage.setSuccess(true);
					IWizardContainer container = getContainer();
					// The result page is shown, Cancel disabled and the Finish label set only when
					// the container is an ExportWizardDialog.
					if (container instanceof ExportWizardDialog) {
						ExportWizardDialog dialog = ((ExportWizardDialog) container);
						dialog.setButtonEnabled(IDialogConstants.CANCEL_ID, false);
						dialog.setButtonText(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
						container.showPage(resultPage);
					}
				} catch (Throwable t) {
					// On failure, the error text is set on the result page, which is not switched
					// to here.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					resultPage.setErrorMessage(UiMessages.SUPPORT_ERROR_TITLE);
					resultPage.setResultMessage(UiMessages.SUPPORT_ERROR_PREFIX + UiMessages.ERROR_SUFFIX);
					resultPage.setSuccess(false);
				}
            }

        });

		return false;

	}
	
	public void refreshIcon(){
		// Passes the icon change on to the action that opened the wizard.
		supportAction.changeIcon();
	}
}
