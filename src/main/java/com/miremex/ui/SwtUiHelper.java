/*
 * Collects static helpers for an Eclipse SWT user interface: widget factories that attach
 * GridData, URL escaping and opening in the external browser, query-string building, simple HTTP
 * POST and GET calls, platform and product codes, a restart prompt, input patterns, and license
 * data loading. The widget helpers share the width constants and delegate to one another for
 * layout. Both HTTP helpers call ProxySettings.applySystemProxy and turn every failure into an
 * unchecked throw through rethrow. loadLicenseData picks a source by the mode from
 * PreferenceHolder and loops until it obtains license content, showing a choice dialog after each
 * failure.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.progress.UIJob;

public class SwtUiHelper {

    /**
     * Used as the width hint of wrapping labels in createWideLabel, so their text wraps near 400
     * pixels.
     */
    protected static final int MAX_WIDTH_HINT = 400;
    protected static final int ROW_HEIGHT = 32;
    protected static final int MIN_WIDTH = 100;
    protected static final int DEFAULT_SPACING = 8;

    /**
     * Creates a left-aligned check box that spans columnCount grid columns and is indented by
     * indent pixels.
     */
    public static Button createButton(Composite parent, String text, int columnCount, int indent) {
        Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
        button.setText(text);
        GridData gridData = new GridData();
        gridData.horizontalSpan = columnCount;
        gridData.horizontalIndent = indent;
        button.setLayoutData(gridData);
        return button;
    }

    /**
     * Read-only, so the user can only pick listed items; it fills its cell horizontally with a
     * preferred width of 200.
     */
    public static Combo createCombo(Composite parent) {
        final Combo combo = new Combo(parent, SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 200;
        combo.setLayoutData(gridData);
        return combo;
    }

    /**
     * grabExcessSpace sets both horizontal and vertical grabbing, so the composite either fills
     * all spare room or keeps its preferred size.
     */
    public static Composite createGridComposite(Composite parent, int columnCount, boolean grabExcessSpace) {
        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayout(new GridLayout(columnCount, false));
        wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, grabExcessSpace, grabExcessSpace));
        return wrapper;
    }

    /**
     * One column with no indent.
     */
    public static Label createLabel(Composite parent, String string) {
        return createAlignedLabel(parent, string, 0, 1);
    }

    public static Label createAlignedLabel(Composite parent, String string, int indent, int columnCount) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(string);
        GridData gridData = new GridData();
        gridData.horizontalSpan = columnCount;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.horizontalIndent = indent;
        label.setLayoutData(gridData);
        return label;
    }

    public static Label createLabelWithIndent(Composite parent, String string, int indent) {
        return createWideLabel(parent, string, indent, 1);
    }

    /**
     * SWT.WRAP together with the MAX_WIDTH_HINT width hint makes long text wrap while the cell
     * still fills horizontally.
     */
    public static Label createWideLabel(Composite parent, String string, int indent, int columnCount) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(string);
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.horizontalIndent = indent;
        gridData.horizontalSpan = columnCount;
        gridData.widthHint = MAX_WIDTH_HINT;
        label.setLayoutData(gridData);
        return label;
    }

    /**
     * Single-line bordered field laid out by setupTextLayout.
     */
    public static Text createText(Composite parent, int columnCount) {
        return setupTextLayout(new Text(parent, SWT.SINGLE | SWT.BORDER), columnCount);
    }

    public static Text createTextWithIndent(Composite parent, int columnCount, int indent) {
        return setupTextLayoutWithIndent(new Text(parent, SWT.SINGLE | SWT.BORDER), columnCount, indent);
    }

    /**
     * Same layout as createText, with the typed characters masked.
     */
    public static Text createPasswordText(Composite parent, int columnCount) {
        return setupTextLayout(new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD), columnCount);
    }

    /**
     * Centers the field vertically without grabbing spare height, spanning columnCount columns
     * with a preferred width of 200.
     */
    public static Text setupTextLayout(Text text, int columnCount) {
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.verticalAlignment = GridData.CENTER;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalSpan = columnCount;
        gridData.widthHint = 200;
        text.setLayoutData(gridData);
        return text;
    }

    public static Text setupTextLayoutWithIndent(Text text, int columnCount, int indent) {
        setupTextLayout(text, columnCount);
        ((GridData) text.getLayoutData()).horizontalIndent = indent;
        return text;
    }

    public static Button createRadioButton(Composite control, String string, int columnCount) {
        Button button = new Button(control, SWT.RADIO);
        button.setText(string);
        GridData gridData = new GridData();
        gridData.horizontalSpan = columnCount;
        button.setLayoutData(gridData);
        return button;
    }

    public static void openInBrowser(String url) {
        if (url.startsWith("file:")) {
            String path = url.substring("file:".length());
            while (path.startsWith("/")) path = path.substring(1);
            StringBuilder filePath = new StringBuilder("file:///").append(path);
            url = filePath.toString();
        }
        IWorkbenchBrowserSupport browser = PlatformUI.getWorkbench().getBrowserSupport();
        try {
            browser.getExternalBrowser().openURL(new URL(escapeUrl(url)));
        } catch (Throwable e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            showErrorDialog(url, e);
        }
    }

    public static void showErrorDialog(final String url, final Throwable e) {
        // Display.getCurrent returns null off the UI thread, so this must be called from the UI
        // thread; the dialog itself is deferred with asyncExec and shows the URL, not the error
        // text.
        final Display display = Display.getCurrent();
        display.asyncExec(new Runnable() {
            public void run() {
                String title = UiMessages.errorTitle;
                String message = new StringBuilder().append(UiMessages.openUrlErrorPrefix).append(url).toString();
                MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);
            }
        });
    }

    /**
     * Escapes only these four characters; '%' is escaped too, so text already escaped is escaped
     * again. Example: "a b#c" gives "a%20b%23c", and "a%20b" gives "a%2520b".
     */
    public static String escapeUrlChars(char[] url) {
        StringBuffer urlOut = new StringBuffer(url.length);
        for (int i = 0; i < url.length; i++) {
            char c = url[i];
            switch (c) {
                case '#':
                    urlOut.append("%23");
                    break;
                case ' ':
                    urlOut.append("%20");
                    break;
                case ';':
                    urlOut.append("%3B");
                    break;
                case '%':
                    urlOut.append("%25");
                    break;
                default:
                    urlOut.append(c);
                    break;
            }
        }
        return urlOut.toString();
    }

    public static String escapeUrl(String url) {
        return escapeUrlChars(url.toCharArray());
    }

    /**
     * Pairs follow the map's iteration order, so the order of parameters depends on the map
     * implementation.
     */
    public static String buildQueryString(final Map<String, String> params, final boolean encoded) throws UnsupportedEncodingException {
        String[] paramsArray = new String[params.size()];
        String[] valuesArray = new String[params.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsArray[i] = entry.getKey();
            valuesArray[i] = entry.getValue();
            i++;
        }
        return buildQueryStringFromArrays(paramsArray, valuesArray, encoded);
    }

    /**
     * Joins pairs with '&' and adds no leading '?'; names are never encoded, and values are UTF-8
     * encoded unless encoded is true. Example: "q" with "a b" gives "q=a+b", since URLEncoder
     * writes a space as '+'. Unequal array lengths or a null value throw IllegalArgumentException.
     */
    public static String buildQueryStringFromArrays(final String[] params, final String[] values, final boolean encoded) throws UnsupportedEncodingException {
        String arguments = "";

        if (params.length != values.length) {
            throw new IllegalArgumentException("Number of parameters and values must be equal");
        }

        for (int i = 0; i < params.length; i++) {
            if (values[i] == null) {
                throw new IllegalArgumentException("Values is null for parameter: " + params[i]);
            }
            arguments += (i == 0 ? "" : "&") + params[i] + "=" +
                    (encoded ? values[i] : URLEncoder.encode((values[i]), "UTF-8"));
        }

        return arguments;
    }

    /**
     * Sends args as the request body and reads the response to its end without keeping it; timeout
     * is the connect timeout in milliseconds. A non-HTTP URL fails the cast and, like any failure
     * inside, leaves unchecked through rethrow, with inner failures wrapped in
     * InvocationTargetException.
     */
    public static void postRequest(final String url, final String args, final int timeout) {
        if (url == null) {
            throw new IllegalArgumentException("URL must be not null");
        }
        ProxySettings.applySystemProxy();
        URL urlObj = null;

        try {
            urlObj = new URL(url);
            URLConnection connection = urlObj.openConnection();
            try {
                connection.setConnectTimeout(timeout);
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                try {
                    connection.connect();
                    PrintWriter out = new PrintWriter(connection.getOutputStream());
                    out.print(args);
                    out.flush();
                    out.close();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while ((in.readLine()) != null); //read output
                    in.close();
                } catch (Throwable e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    throw new InvocationTargetException(e);
                }
            } finally {
                if (connection != null) {
                    try {
                        ((HttpURLConnection) connection).disconnect();
                    } catch (Throwable e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    }
                }
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Maps the product type from LicenseManager to a short code; any other value throws
     * IllegalStateException.
     */
    public final static String getProductCode() {
        int type = LicenseManager.getProductType();
        switch (type) {
            case 74:
                return "pro";
            case 307:
                return "adv";
            case 1232:
                return "uni";
        }
        throw new IllegalStateException("Unknown product type");
    }

    /**
     * Any name not starting with "Windows" or "Mac", such as Linux, gives "nix".
     */
    public static final String getPlatformName() {
        String os = System.getProperty("os.name");
        if (os.startsWith("Windows"))
            return "win";
        if (os.startsWith("Mac"))
            return "mac";
        return "nix";
    }

    /**
     * Loops until license content is obtained. Modes 1 and 4 read the current license, mode 3
     * checks a signed message from a license server, and mode 2 signs a random request through a
     * dongle; any other mode throws. Each failure is logged and a choice dialog decides the next
     * step before the loop repeats.
     */
    public final static LData loadLicenseData() {
        LicenseContent licIns = null;
        do {
            try {
                if (PreferenceHolder.getMode() == 1
                        || PreferenceHolder.getMode() == 4) {

                    licIns = LicenseManager.getCurrentLicense().getContent();
                } else if (PreferenceHolder.getMode() == 3) {

                    License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

                    // The mds field holds the signature and the msg field the signed bytes, both
                    // as hex text.
                    byte[] digest = DatatypeConverter.parseHexBinary(license.getMds());
                    byte[] data = DatatypeConverter.parseHexBinary(license.getMsg());

                    Signature dsi = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
                            -3115036010294539395L, 4790671793363594163L}).toString());
                    PublicKey pk = PublicKeyProvider.getPublicKey();
                    if (pk != null) {
                        // A failed verification throws, which sends control to the catch below.
                        dsi.initVerify(pk);
                        dsi.update(data);
                        boolean updated = dsi.verify(digest);

                        if (!updated)
                            throw new Exception();
                    }

                    byte[] moduleByteArray = DatatypeConverter.parseHexBinary(license.getLdata());
                    // The license data is restored with Java serialization from the hex-decoded
                    // ldata field.
                    LData ld = (LData) new ObjectInputStream(new ByteArrayInputStream(moduleByteArray)).readObject();

                    HIA hiLi = HIA.getInstance();
                    if (hiLi != null) {
                        // The stored hardware hash must equal the host information byte for byte.
                        if (!Arrays.equals(hiLi.getHostInfo(), ld.getHardwareInformationHash()))
                            throw new Exception();
                    }

                    licIns = new LicenseContent();
                    licIns.setExtra(ld);

                } else if (PreferenceHolder.getMode() == 2) {

                    KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                    DongleProtocol dongle = new DongleProtocol(keyFactory);
                    StringBuilder requestString = new StringBuilder();
                    // The request is 40 random decimal digits; the dongle signs it during send,
                    // and the signature is verified with SHA1withRSA over the same bytes.
                    Random r = new Random();
                    for (int i = 0; i < 40; i++) {
                        requestString.append(r.nextInt(10));
                    }
                    String request = requestString.toString();
                    SignedRequest sRequest = new SignedRequest(request.getBytes());
                    sRequest.setClientKey(LicenseManager.clientKey);

                    dongle.send(sRequest);

                    byte[] digest = sRequest.getSignature();
                    Signature dsi = Signature.getInstance("SHA1withRSA");
                    PublicKey publicKey = PublicKeyProvider.getPublicKey();
                    if (publicKey != null) {
                        dsi.initVerify(publicKey);
                        dsi.update(request.getBytes());
                        boolean updated = dsi.verify(digest);

                        if (!updated)
                            throw new Exception();
                    }

                    // A second exchange with the dongle fills in the license content.
                    LicenseResponse response = new LicenseResponse(true);
                    response.setClientKey(LicenseManager.clientKey);

                    dongle.send(response);

                    licIns = response.getContent();
                } else {
                    throw new Exception(DialogMessages.unsupportedLicenseMode);
                }
            } catch (Exception ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);

                // After case 0 returns normally, or after case 1 falls through to default, licIns
                // is still null, so the loop runs again; in mode 2 no exit dialog is shown.
                switch (LimitationChecker.openChoiceDialog()) {
                    case 0:
                        try {
                            Class<?> targetClass = Class.forName(
                                    new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L,
                                            -1333480530263546341L}).toString());
                            Method targetMethod = targetClass.getMethod(
                                    new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
                                    new Class[]{int.class});
                            // Invoked as a static method with the argument 0; any failure is
                            // logged and ends the loop with IllegalStateException.
                            targetMethod.invoke(null, new Object[]{0});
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
        }
        while (licIns == null);

        // For modes 1, 2 and 4 the result depends on the extra value of the content those sources
        // return.
        return (LData) licIns.getExtra();
    }

    /**
     * Connect timeout in milliseconds for fetchUrlContent.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Each line read is followed by this separator, so the returned text uses the platform's line
     * endings and ends with one.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Performs a GET and decodes the body with the given charset name; a non-HTTP URL throws
     * RuntimeException, and every failure leaves unchecked through rethrow.
     */
    public static String fetchUrlContent(String url, String encoding) {
        if (url == null) {
            throw new IllegalArgumentException("URL must be not null");
        }
        URL urlObj = null;
        try {
            urlObj = new URL(url);
            URLConnection connection = urlObj.openConnection();
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                StringBuilder builder = new StringBuilder();
                try {
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    ProxySettings.applySystemProxy();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setDoInput(true);
                    httpConnection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), encoding));
                    try {
                        String line;
                        while ((line = br.readLine()) != null) {
                            builder.append(line).append(LINE_SEPARATOR);
                        }
                    } finally {
                        try {
                            if (br != null) {
                                br.close();
                            }
                        } catch (Throwable e) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        }
                    }
                } catch (IOException e) {
                    // The new message joins the original text, the response code and the reason,
                    // for example "...: 404 : Not Found", keeping the original as the cause.
                    throw new IOException(new StringBuilder().append(e.getLocalizedMessage())
                            .append(": ").append(httpConnection.getResponseCode())
                            .append(" : ").append(httpConnection.getResponseMessage()).toString(), e);
                } finally {
                    if (httpConnection != null) {
                        try {
                            httpConnection.disconnect();
                        } catch (Throwable e) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        }
                    }
                }
                return builder.toString();
            } else {
                throw new RuntimeException("Invalid connection type. HTTP expected.");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Example: a parent at (100, 50) sized 800 by 600 and a shell of 200 by 100 give (800 - 200) /
     * 2 + 100 = 400 and (600 - 100) / 2 + 50 = 300; a shell larger than its parent gets an offset
     * to the left of or above it.
     */
    public static void centerShell(Shell parent, Shell shell) {
        Rectangle parentBounds = parent.getBounds();
        org.eclipse.swt.graphics.Rectangle cbounds = shell.getBounds();
        int posX = (parentBounds.width - cbounds.width) / 2 + parentBounds.x;
        int posY = (parentBounds.height - cbounds.height) / 2 + parentBounds.y;
        shell.setLocation(new org.eclipse.swt.graphics.Point(posX, posY));
    }

    /**
     * Only a yes answer schedules the job, which runs on the UI thread after a 1000 ms delay; it
     * shows the fixed perspective and resets the page captured before the switch, logs any error
     * there, and then restarts the workbench either way.
     */
    public static final void promptRestart() {
        if (MessageDialog.openQuestion(null, UiMessages.restartTitle, UiMessages.restartQuestion)) {
            UIJob restartJob = new UIJob("Restart") {
                @Override
                public IStatus runInUIThread(final IProgressMonitor monitor) {
                    System.out.println("Restart MireMex...");
                    try {
                        final IWorkbenchPage activePage = PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow().getActivePage();
                        final String id = "com.xj.miremex.perspectives.ModelPerspective";
                        PlatformUI.getWorkbench().showPerspective(id, PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow());
                        activePage.resetPerspective();
                    } catch (Throwable e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    }
                    PlatformUI.getWorkbench().restart();
                    return Status.OK_STATUS;
                }
            };
            restartJob.schedule(1000);
        }
    }

    public static final String EMAIL_PATTERN =
            "[a-zA-Z0-9._%+-]+@" +
                    "[a-zA-Z0-9.-]+\\." +
                    "[a-zA-Z]{2,4}";

    /**
     * Example: "+1 (555) 123-4567" matches as '+', the digits "1", the group " (555)", then " 123"
     * and "-4567".
     */
    public static final String PHONE_PATTERN =
            "\\s*" + // leading spaces
                    "[+]?" + // + sign is optional
                    "\\s*" + // spaces, including possibly between + and digits
                    "\\d+" + // must contain any digits
                    "(\\s*\\((\\s*\\d)+\\s*\\))?" + // second part of number can be enclosed in parentheses
                    "(\\s*[-]?\\s*\\d+)+" + // other part of number
                    "\\s*"; // trailing spaces

    /**
     * Draws a horizontal separator line that fills the width across horizontalSpan columns.
     */
    public static void createSeparator(Composite parent, int horizontalSpan) {
        Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData separatorGD = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        separatorGD.horizontalSpan = horizontalSpan;
        label.setLayoutData(separatorGD);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // Same unchecked rethrow as in SvnRepositoryStore: the caught Throwable leaves unchanged
        // while callers write throw rethrow(t).
        throw (T) t;
    }
}
