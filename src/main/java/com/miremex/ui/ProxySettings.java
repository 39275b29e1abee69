package com.miremex.ui;

import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

@SuppressWarnings("restriction")
public class ProxySettings {

    /**
     * Applies the proxy settings stored in the plug-in preferences to the
     * system properties of the current JVM.
     */
    public static void applySystemProxy() {
        // The port, host, user and password are copied as the strings stored in the preferences;
        // nothing here checks them.
        Preferences p = MireMexPreferencesPlugin.getDefault()
                .getPluginPreferences();
        Properties prop = System.getProperties();

        // When the proxy is disabled, only proxySet is reset; host, port and credentials from an
        // earlier call stay in the system properties.
        if ( p.getBoolean(PreferenceKeys.PROXY_ENABLED) ) {
            prop.put("proxySet", "true");
            prop.put("proxyHost", p.getString(PreferenceKeys.PROXY_HOST));
            prop.put("proxyPort", p.getString(PreferenceKeys.PROXY_PORT));
            String user = p.getString(PreferenceKeys.PROXY_USER);
            String pass = p.getString(PreferenceKeys.PROXY_PASSWORD);
            // Credentials are published only for a user name with at least one non-blank
            // character; the password is never set without a user.
            if ( user != null && user.trim().length() > 0 ) {
                prop.setProperty("proxyUserName", user);
                if ( pass != null )
                    prop.setProperty("proxyPassword", pass);
            }
        } else {
            prop.put("proxySet", "false");
        }
    }

    /**
     * Returns a boolean flag stored in the instance scope preferences of the
     * UI plug-in.
     */
    public static boolean getStoredBooleanFlag() {
        // Reads the node of the UI plug-in itself rather than the preferences plug-in used by the
        // other methods, and defaults to false when the key is absent.
        IEclipsePreferences preferences = new InstanceScope().getNode("com.xj.miremex.ui");
        return preferences.getBoolean(PreferenceKeys.STORED_FLAG, false);
    }


    /**
     * Returns a boolean flag indicating if proxy configuration is enabled.
     */
    public static boolean isProxyEnabled() {
        // Any failure while reaching the preference store, for example when the plug-in has no
        // default instance, is swallowed and reported as disabled.
        boolean b = false;
        try {
            Preferences p = MireMexPreferencesPlugin.getDefault()
                    .getPluginPreferences();
            b = p.getBoolean(PreferenceKeys.PROXY_ENABLED);
        } catch (Exception e) {
        }
        return b;
    }


    /**
     * Returns hostname and port of the proxy server
     *
     * @return String array of proxy settings: { "proxy.example", "44" }
     */
	public static String[] getProxyHostAndPort() {
        // Index 0 holds the host and index 1 the port, both exactly as stored, with no trimming or
        // parsing.
        String[] result = new String[2];

        Preferences p = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
		String httpHost = p.getString(PreferenceKeys.PROXY_HOST);
		String httpPort = p.getString(PreferenceKeys.PROXY_PORT);
		result[0] = httpHost;
        result[1] = httpPort;

		return result;
	}


    /**
     * Returns the stored proxy user at index 0 and password at index 1, both unprocessed.
     */
    public static String[] getProxyCredentials() {
        String[] result = new String[2];
        Preferences p = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        String user = p.getString(PreferenceKeys.PROXY_USER);
        String pass = p.getString(PreferenceKeys.PROXY_PASSWORD);
        result[0] = user;
        result[1] = pass;
        return result;
    }


    /**
     * Creates Proxy object according to current preferences
     *
     * @see {@link #getProxyHostAndPort()}
     * @return generated Proxy object
     */
	public static Proxy createProxy() throws UnknownHostException {
		String[] proxySettings = getProxyHostAndPort();
		String httpProxyPort = proxySettings[1];
		// A blank port becomes 0; a non-numeric port throws NumberFormatException from parseInt,
		// which this method does not declare.
		int httpProxyPortInt = 0;
		if ( httpProxyPort.trim().length() > 0 )
			httpProxyPortInt = Integer.parseInt(httpProxyPort.trim());
        // The host name is resolved immediately, so an unknown host fails here with
        // UnknownHostException before any Proxy is built.
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(proxySettings[0]), httpProxyPortInt);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);

        String[] credentials = getProxyCredentials();
        // Authentication is installed only when the user name is not exactly empty; a name of only
        // spaces still counts as authorized here.
        boolean authorized = !"".equals(credentials[0]);
        // The default Authenticator is JVM-wide; it answers only proxy authentication requests and
        // returns nothing for requests from other servers.
        if ( authorized )
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if ( getRequestorType() != Authenticator.RequestorType.PROXY )
                        return null;
                    // The credentials array is captured, so later preference changes do not reach
                    // this Authenticator until createProxy is called again.
                    return new PasswordAuthentication(credentials[0], credentials[1].toCharArray());
                }
            });

        return proxy;
    }
}
