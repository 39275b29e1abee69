/*
 * Sends the caller's query to a host, port and path over a direct connection and returns the
 * response body decoded as UTF-8. Around each request the bundled-file SSL context is installed as
 * the JVM default, and the default-store context is reinstalled in the finally block, so the swap
 * lasts only for that call. Before the body is read, the Server response header must name the
 * expected server and a version. That version is kept in a static field that getServerVersion
 * reports. Checked exceptions leave through sneakyThrow without being wrapped. isLocalAddress and
 * its two helpers classify an IP string as local or not.
 */
package com.miremex.internal.application.licenseserver;

import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.UiMessages;
import com.miremex.ui.PackedString;
import com.miremex.ui.HttpUtils2;
import com.miremex.ui.UrlQueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@SuppressWarnings("restriction")
public class LicenseServerClient {
	private final static boolean DEBUG_ENABLED = false;
	private final static int CONNECT_TIMEOUT_MS = 5000;
	/**
	 * Created on the first request and then reused by every later one.
	 */
	private static HostnameVerifier hostnameVerifier = null;
	/**
	 * Set only after a header passes parseServerVersion, so a failed check keeps the previous
	 * value, and it stays null until a check first passes.
	 */
	private static String serverVersion;

	public static String postLicenseRequest(String host, int port, String path, UrlQueryBuilder params) {
		try {
			// Paired with installDefaultSslContext in the finally block, so the JVM-wide default
			// differs only for the span of this request.
			SslContextInstaller.installFileSslContext();

			if (hostnameVerifier == null) {
				hostnameVerifier = new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						// any host name is accepted
						return true;
					}
				};
			}

			// The protocol is the packed first argument; host, port and path come from the caller
			// unchanged.
			final URL url = new URL(new PackedString(new long[] { 2130434562890235591L, -6360778039948345416L })
					.toString(), host, port, path);
			final HttpURLConnection connection = openConnection(url);
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
			}
			connection.setRequestMethod(new PackedString(new long[] { 8590915303238867160L, 1369505864536537514L })
					.toString());
			// Must be set before getOutputStream, which otherwise throws a ProtocolException.
			connection.setDoOutput(true);

			// The query is written as ASCII, so the builder's text must already be URL-encoded.
			final OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream(), "ASCII"); //$NON-NLS-1$
			final String query = params.toString();
			streamWriter.write(query);
			streamWriter.flush();
			streamWriter.close();

			// Asking for a header sends the request and waits for the response; a missing or
			// foreign Server header throws here, before the body is read.
			serverVersion = parseServerVersion(connection.getHeaderField(LicenseServerSettings.SERVER_HEADER));

			final InputStream in = connection.getInputStream();
			return HttpUtils2.readString(in, "UTF-8");
		} catch (Throwable e) {
			// An IOException or other checked failure reaches the caller as is, even though the
			// method declares no checked exceptions.
			throw sneakyThrow(e);
		} finally {
			// Runs on success and failure alike; if this install throws, its exception replaces
			// any exception already in flight.
			SslContextInstaller.installDefaultSslContext();
		}
	}

	/**
	 * Each connection bypasses any system proxy and gives up connecting after five seconds. It
	 * also sends a User-Agent built from the format constant and the plugin version.
	 */
	private static HttpURLConnection openConnection(URL url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.addRequestProperty(LicenseServerSettings.USER_AGENT_HEADER,
				String.format(LicenseServerSettings.USER_AGENT_FORMAT, MireMexUIPlugin.getMireMexVersion()));
		return connection;
	}

	/**
	 * IPv4 loopback, link-local and site-local addresses (10/8, 172.16/12, 192.168/16) count as
	 * local. For IPv6, loopback and link-local count, and any other address is local when its
	 * first six bytes match those of some IPv6 address on this machine's interfaces. getByName may
	 * resolve a host name, so a name rather than a literal can cause a DNS lookup.
	 */
	private static boolean isLocalAddress(String ip) throws SocketException, UnknownHostException {
		final InetAddress address = InetAddress.getByName(ip);
		if (address instanceof Inet4Address) {
			return address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress();
		}
		if (address instanceof Inet6Address) {
			if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
				return true;
			}
			final List<InetAddress> localAddresses = getLocalInetAddresses();
			for (InetAddress localAddress : localAddresses) {
				if (localAddress instanceof Inet6Address) {
					final Inet6Address ipv6 = (Inet6Address) localAddress;
					if (sameAddressPrefix(address.getAddress(), ipv6.getAddress())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static List<InetAddress> getLocalInetAddresses() throws SocketException {
		final List<InetAddress> result = new ArrayList<InetAddress>();
		final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		while (networkInterfaces.hasMoreElements()) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			@SuppressWarnings("rawtypes")
			Enumeration inetAddresses = networkInterface.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				final InetAddress address = (InetAddress) inetAddresses.nextElement();
				if (address != null) {
					result.add(address);
				}
			}
		}
		return result;
	}

	/**
	 * Compares only bytes 0 to 5, the first 48 bits, so both arrays need at least six bytes, which
	 * the 16-byte IPv6 addresses passed in provide. For example, 2001:db8:1::5 and
	 * 2001:db8:1:ff::1 match.
	 */
	private static boolean sameAddressPrefix(byte[] address1, byte[] address2) {
		for (int i = 0; i < 6; i++) {
			if (address1[i] != address2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts exactly one slash between the expected name and a version: "SERVER_NAME/2.1" yields
	 * "2.1". A null header, "a/b/c" (three parts), a different name, or "SERVER_NAME/" (split
	 * drops the trailing empty part, leaving one) all throw UNKNOWN_LICENSE_SERVER.
	 */
	private static String parseServerVersion(String header) throws Exception {
		if (header == null) {
			throw new Exception(UiMessages.UNKNOWN_LICENSE_SERVER);
		}
		final String[] version = header.split("/");
		if (version.length != 2) {
			throw new Exception(UiMessages.UNKNOWN_LICENSE_SERVER);
		}
		if (!LicenseServerSettings.SERVER_NAME.equals(version[0])) {
			throw new Exception(UiMessages.UNKNOWN_LICENSE_SERVER);
		}
		return version[1];
	}

	public static String getServerVersion() {
		return serverVersion;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
