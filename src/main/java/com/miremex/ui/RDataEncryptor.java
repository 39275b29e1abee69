/*
 * Turns an RData object into a wrapped text block: it serializes the object, GZIP-compresses the
 * bytes, encrypts them in fixed-size chunks with a public key parsed from an embedded Base64
 * string, Base64-encodes the result, adds fixed text before and after it and breaks it into
 * 40-character lines. Provider registration is shared static state, and every step that needs a
 * security provider first calls ensureProviderAdded.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.RData;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RDataEncryptor {

	/**
	 * Any failure along the serialize, compress, encrypt and encode chain is logged, and null is
	 * returned instead of a partial result, so callers must handle null.
	 */
	public static String encode(RData rdata) {
		String result = null;
		try {

			byte[] obj = ObjectSerializer.serialize(rdata);

			byte[] encrypted = encryptBlocks(compress(obj));
			result = new PackedString(new long[]{6923473998801160655L, -3523963404994123005L}).toString()
					+ toBase64(encrypted)
					+ new PackedString(new long[]{-3810729024272580661L, 7616358832986937300L}).toString();
			result = wrapLines(result);

		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return result;
	}
	
	/**
	 * Width of each output line produced by wrapLines.
	 */
	private static final int LINE_WIDTH = 40;
	
	/**
	 * Cuts the string into pieces of LINE_WIDTH characters joined by newlines, with no trailing
	 * newline; for example, 95 characters become lines of 40, 40 and 15.
	 */
	private static String wrapLines(String s){
		StringBuilder sb = new StringBuilder( 42*s.length()/LINE_WIDTH);
		int i = 0;
		int j=Math.min(s.length(), LINE_WIDTH);
		while(i<s.length()){
			sb.append(s.substring(i, j));
			i =j;
			j= Math.min(s.length(), i+LINE_WIDTH);
			if(i<s.length()) 
				sb.append("\n");
		}
		return sb.toString();
	}
	
	public static String toBase64(byte[] bytes) {
		try {
			// The charset name for turning the Base64 bytes into a String comes from a
			// PackedString value.
			return new String(Base64.encodeBase64(bytes), new PackedString(new long[]{2289433862107956473L, 4736473096573410099L}).toString());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public static byte[] encryptBlocks(byte[] value) throws IOException {
		// The initial capacity grows 128 bytes for every 117 input bytes, plus 100; for example,
		// 234 input bytes give 2 × 128 + 100 = 356.
		ByteArrayOutputStream os = new ByteArrayOutputStream((int) (((double) value.length / 117) * 128 + 100));
		ByteArrayInputStream is = new ByteArrayInputStream(value);
		encryptStream(is, os, getPublicKey());
		os.close();
		return os.toByteArray();
	}

	public static byte[] compress(byte[] value) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(value);
		// finish() writes the GZIP trailer; without it the returned bytes would not form a
		// complete GZIP stream.
		gos.finish();
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * Set once the BouncyCastle provider has been registered, so that it is added only once per
	 * class load.
	 */
	private static boolean providerAdded = false;

	private static PublicKey getPublicKey() {
		ensureProviderAdded();
		return parsePublicKey(new PackedString(new long[]{-1560890075762219748L,
				-5509581043004641436L, -2255824837888159479L,
				-5933934026581462565L, -7419307700033920376L,
				5572619585005380989L, -5458851176343641483L,
				-6361654867675673842L, -3819690026426207660L, 502552496283495254L,
				-1465545812850941242L, 7869835792316296700L, 2531259248028763731L,
				-8305251253787815467L, -4862537875479470548L, 1749769954350337507L,
				-9196037454442340608L, -8136213679676705759L,
				-2162825557789009517L, 8811784347843194647L, 41542519113671943L,
				238745778812482211L, -6250847991920947040L, 5208802321631058275L,
				-1813786493177964573L, 4343880015557463442L, 4863791903329060693L,
				-4348874845314781734L}).toString());
	}

	/**
	 * Each read of up to 117 plain bytes is encrypted separately and written as a frame of one
	 * length byte followed by the cipher bytes; empty input produces no frames.
	 */
	private static void encryptStream(InputStream in, OutputStream out, PublicKey publicKey) {
		try {
			ensureProviderAdded();
			Cipher c = Cipher.getInstance(new PackedString(new long[]{1320066956719109129L,
					-4216337074797139061L, 6415747684488811562L, -6499462895902023679L})
					.toString(), new PackedString(new long[]{5652166214855405173L, -8043524596883375431L}).toString());
			c.init(Cipher.ENCRYPT_MODE, publicKey);

			byte[] inst = new byte[117];

			int p;
			while ((p = in.read(inst)) > 0) {
				byte[] result = c.doFinal(inst, 0, p);
				// OutputStream.write(int) keeps only the low 8 bits, so a longer block could not
				// be framed by a single length byte.
				if (result.length > 255) {
					throw new IllegalStateException(new PackedString(new long[]{-1983635354954353500L,
							-6099440045705333982L, -2300074079797909507L,
							-6855829780881229411L}).toString());
				}
				out.write(result.length);
				out.write(result);
			}

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static PublicKey parsePublicKey(String key) {
		try {
			ensureProviderAdded();
			KeyFactory factory = KeyFactory.getInstance(new PackedString(new long[]{6509980123814657076L, 3719709187561964793L}).toString(), new PackedString(new long[]{794972548023904015L, -229746700093565036L}).toString());
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decodeBase64(key.getBytes()));
			return factory.generatePublic(spec);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static void ensureProviderAdded() {
		if (providerAdded) {
			return;
		}
		// The unlocked check skips synchronization after the first registration; the second check
		// inside the lock stops two racing threads from both adding the provider.
		synchronized (RDataEncryptor.class) {
			if (providerAdded) {
				return;
			}
			Security.addProvider(new BouncyCastleProvider());
			providerAdded = true;
		}
	}
	
	/**
	 * Because the generic cast is erased, checked exceptions pass through unwrapped and
	 * undeclared; the RuntimeException return type only lets callers write "throw rethrow(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
	    throw (T) e;
	}
}
