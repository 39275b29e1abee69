/*
 * Builds SSL contexts and installs them as the JVM-wide default. installFileSslContext loads a
 * client key store and a trust store from files inside the plugin bundle, both opened with the
 * same packed password. installDefaultSslContext builds a context from managers whose factories
 * get no store. Every path takes the first X509 manager its factory offers and throws
 * NoSuchAlgorithmException when there is none. Because setDefault affects every later user of the
 * default context in the process, the client pairs the two installs in try/finally around each
 * request.
 */
package com.miremex.internal.application.licenseserver;

import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.PackedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class SslContextInstaller {
	/**
	 * The factory is initialised with neither a key store nor a password; the first X509 key
	 * manager it yields is returned in a one-element array.
	 */
	private static KeyManager[] createDefaultKeyManagers()
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		final KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(null, null);
		final X509KeyManager x509KeyManager = getX509KeyManager(keyManagerFactory);
		final KeyManager[] keyManagers = new KeyManager[] { x509KeyManager };
		return keyManagers;
	}

	/**
	 * Shares the packed directory part with createFileTrustManagers but names a different packed
	 * file. FileLocator.find looks the relative path up inside the plugin bundle, and resolve
	 * turns that bundle URL into one whose path a FileInputStream can open.
	 */
	private static KeyManager[] createFileKeyManagers() {
		String absolutePath = new PackedString(new long[] { 295822787458881446L, -6466129693689575048L }).toString()
				+ File.separator
				+ new PackedString(new long[] { -5949808048597688695L, -2510223363567733632L,
						-2837191630394560348L }).toString();
		try {
			final URL url = FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path(
					absolutePath), null);
			final URL fileUrl = FileLocator.resolve(url);
			// Only the URL's path is handed to FileInputStream, so the resolved location must be a
			// plain file on disk.
			absolutePath = fileUrl.getPath();
			final KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// This one array unlocks the store on load and its private keys in init below; the
			// trust store uses the same packed password.
			final char[] passwordChars = new PackedString(new long[] { 2341176727858792490L, -3722973333526968857L,
					-4653926384547292845L }).toString().toCharArray();
			final InputStream keyManagerStream = new FileInputStream(absolutePath);
			final KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			clientKeyStore.load(keyManagerStream, passwordChars);
			keyManagerStream.close();
			// The key password must equal the store password, since a single array serves both.
			keyManagerFactory.init(clientKeyStore, passwordChars);
			final X509KeyManager x509KeyManager = getX509KeyManager(keyManagerFactory);
			final KeyManager[] keyManagers = new KeyManager[] { x509KeyManager };
			return keyManagers;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static TrustManager[] createDefaultTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory use the JDK's default trust store, which is cacerts
		// unless system properties point elsewhere.
		trustManagerFactory.init((KeyStore) null);
		final X509TrustManager x509TrustManager = getX509TrustManager(trustManagerFactory);
		final TrustManager[] trustManagers = new TrustManager[] { x509TrustManager };
		return trustManagers;
	}

	private static TrustManager[] createFileTrustManagers() {
		String absolutePath = new PackedString(new long[] { 295822787458881446L, -6466129693689575048L }).toString()
				+ File.separator
				+ new PackedString(new long[] { -3568748643870612198L, -1460941276915679855L, 7368437534487067343L,
						3657580798125694305L }).toString();
		try {
			final URL url = FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path(
					absolutePath), null);
			final URL fileUrl = FileLocator.resolve(url);
			absolutePath = fileUrl.getPath();
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			final char[] passwordChars = new PackedString(new long[] { 2341176727858792490L, -3722973333526968857L,
					-4653926384547292845L }).toString().toCharArray();
			final InputStream trustManagerStream = new FileInputStream(absolutePath);
			final KeyStore trustManagerKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustManagerKeyStore.load(trustManagerStream, passwordChars);
			trustManagerStream.close();
			// Trust stores take no password in init; the password passed to load only checks the
			// store's integrity.
			trustManagerFactory.init(trustManagerKeyStore);
			final X509TrustManager x509TrustManager = getX509TrustManager(trustManagerFactory);
			final TrustManager[] trustManagers = new TrustManager[] { x509TrustManager };
			return trustManagers;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A null or empty manager array and an array without any X509TrustManager both end in
	 * NoSuchAlgorithmException with a packed message. Among several X509 managers, the first one
	 * wins.
	 */
	private static X509TrustManager getX509TrustManager(final TrustManagerFactory trustManagerFactory) {
		final TrustManager tms[] = trustManagerFactory.getTrustManagers();
		if (tms == null || tms.length == 0) {
			throw sneakyThrow(new NoSuchAlgorithmException(new PackedString(new long[] { -5047594118291404958L,
					-7400027079725481703L, 2928029721129059307L, 3145052711985202053L, 2787473824086277678L,
					-8853956930746841088L, 2646219056203805057L }).toString()));
		}
		X509TrustManager x509TrustManager = null;
		for (int i = 0; i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager) {
				x509TrustManager = (X509TrustManager) tms[i];
				break;
			}
		}
		if (x509TrustManager == null) {
			throw sneakyThrow(new NoSuchAlgorithmException(new PackedString(new long[] { 4915351275173889969L,
					-28354608990322290L, -8966802490779609434L, 4558469913469377685L, -763037947535981126L,
					-7113286826691847352L, -6085998580272656672L, 8058183728381693540L, -6476692112103302004L })
					.toString()));
		}
		return x509TrustManager;
	}

	/**
	 * Works like getX509TrustManager but for key managers: the first X509KeyManager wins, and an
	 * empty result or no X509 entry throws NoSuchAlgorithmException.
	 */
	private static X509KeyManager getX509KeyManager(final KeyManagerFactory keyManagerFactory) {
		final KeyManager[] kms = keyManagerFactory.getKeyManagers();
		if (kms == null || kms.length == 0) {
			throw sneakyThrow(new NoSuchAlgorithmException(new PackedString(new long[] { -5006804523179627409L,
					-1450289690206585237L, 5369192872678169414L, 6238261789774237474L, -7573399455969143082L,
					2969116417340996060L, 487548962475151712L }).toString()));
		}

		X509KeyManager x509KeyManager = null;
		for (int i = 0; i < kms.length; i++) {
			if (kms[i] instanceof X509KeyManager) {
				x509KeyManager = (X509KeyManager) kms[i];
				break;
			}
		}

		if (x509KeyManager == null) {
			throw sneakyThrow(new NoSuchAlgorithmException(new PackedString(new long[] { 1282649593605521161L,
					-6378484533122696275L, -5315213625233011544L, 3326014095299166074L, -6104673144174095514L,
					-2934916239591656704L, 5222058755006889499L, 7986241436234103137L }).toString()));
		}
		return x509KeyManager;
	}

	/**
	 * Both manager arrays are built before init, so a failure in either leaves the previously
	 * installed default in place. A null SecureRandom lets the context use its default randomness.
	 */
	public static void installFileSslContext() {
		try {
			final SSLContext sslContext = SSLContext.getInstance(
					new PackedString(new long[] { -8174158573229782651L, 5386932966404487283L }).toString());
			sslContext.init(createFileKeyManagers(), createFileTrustManagers(), null);
			// This changes what SSLContext.getDefault returns for the whole JVM, not just the
			// current thread.
			SSLContext.setDefault(sslContext);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Builds a fresh context on each call instead of restoring a saved one; whatever was default
	 * before installFileSslContext ran is not kept.
	 */
	public static void installDefaultSslContext() {
		try {
			final SSLContext sslContext = SSLContext.getInstance(
					new PackedString(new long[] { -8174158573229782651L, 5386932966404487283L }).toString());
			sslContext.init(createDefaultKeyManagers(),
					createDefaultTrustManagers(), null);
			SSLContext.setDefault(sslContext);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the throwable unchanged; the RuntimeException return type
		// exists only so call sites can write throw.
		throw (T) thrown;
	}
}
