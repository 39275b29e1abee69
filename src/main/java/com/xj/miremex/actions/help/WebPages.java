package com.xj.miremex.actions.help;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The addresses of the web services that the Help menu reaches (support, survey, billing,
 * update), each a preference of com.xj.miremex.ui with a default, and the opening of their pages
 * in the browser.
 */
public final class WebPages {

    /** Preference key of the support site's address. */
    public static final String SUPPORT_URL = "SUPPORT_URL"; //$NON-NLS-1$
    /** Preference key of the survey service's address. */
    public static final String SURVEY_URL = "SURVEY_URL"; //$NON-NLS-1$
    /** Preference key of the billing service's address. */
    public static final String BILLING_URL = "BILLING_URL"; //$NON-NLS-1$
    /** Preference key of the update list's address. */
    public static final String UPDATE_URL = "UPDATE_URL"; //$NON-NLS-1$

    private static final String DEFAULT_SUPPORT_URL = "https://support.example"; //$NON-NLS-1$
    private static final String DEFAULT_SURVEY_URL = "https://survey.example"; //$NON-NLS-1$
    private static final String DEFAULT_BILLING_URL = "https://billing.example"; //$NON-NLS-1$
    private static final String DEFAULT_UPDATE_URL = "https://updates.example/files/update.xml"; //$NON-NLS-1$

    private WebPages() {
    }

    /**
     * @return the address kept under the key, without a trailing slash
     */
    public static String getAddress(String key) {
        String defaultAddress = SUPPORT_URL.equals(key) ? DEFAULT_SUPPORT_URL
                : SURVEY_URL.equals(key) ? DEFAULT_SURVEY_URL
                : UPDATE_URL.equals(key) ? DEFAULT_UPDATE_URL : DEFAULT_BILLING_URL;
        String address = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").get(key, defaultAddress); //$NON-NLS-1$
        return address.endsWith("/") ? address.substring(0, address.length() - 1) : address; //$NON-NLS-1$
    }

    /**
     * Reads the text that the service answers at the address.
     *
     * @return the answer, or null when the service gave none (not reachable, or not 200)
     */
    public static String read(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | ClassCastException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return null;
        }
    }

    /**
     * Opens the page in the external browser; a page that cannot be opened is reported.
     */
    public static void open(Shell shell, String address) {
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(address));
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            MessageDialog.openError(shell, "MireMex", String.format(HelpMessages.openPageError, address)); //$NON-NLS-1$
        }
    }
}
