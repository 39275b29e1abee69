package com.xj.miremex.ui;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;
import com.miremex.ui.PublicKeyProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

/**
 * Reads a licence file of one kind (file, hardware-locked, server-locked or fallback; see
 * {@link LicenseManager}) and keeps the content of the last file it read.
 * <p>
 * A licence file holds the signed licence data and the issuer's signature of it, each as a 4-byte
 * length and its bytes. The signature covers the licence kind, the key name when there is one, and
 * the data, so a licence issued as one kind is not read as another. It is checked with the
 * issuer's public key ({@link PublicKeyProvider}) before anything of the data is read. The data
 * holds when the licence was issued and until when it holds (milliseconds since 1970, 0 when it
 * does not end), then the serialized {@link LData}.
 */
public class LicenseLoader {

	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA"; //$NON-NLS-1$

	private final String licenseType;
	private final String keyName;

	private LicenseContent content;

	/**
	 * @param licenseType the kind of licence this loader reads
	 * @param keyName the name of the key the licence is signed for, or null
	 */
	LicenseLoader(final String licenseType, final String keyName) {
		this.licenseType = licenseType;
		this.keyName = keyName;
	}

	/**
	 * Reads the licence file and keeps its content.
	 *
	 * @return the content of the licence
	 * @throws GeneralSecurityException (undeclared) when the file is no licence of this kind or its
	 *             signature does not verify
	 * @throws IOException (undeclared) when the file cannot be read
	 */
	@SneakyThrows
	public LicenseContent loadFile(final File file) {
		content = null;
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		final byte[] data = readBlock(in);
		final byte[] signature = readBlock(in);

		final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
		verifier.initVerify(PublicKeyProvider.getPublicKey());
		verifier.update(licenseType.getBytes(StandardCharsets.UTF_8));
		if (keyName != null) {
			verifier.update(keyName.getBytes(StandardCharsets.UTF_8));
		}
		verifier.update(data);
		if (!verifier.verify(signature)) {
			throw new SignatureException("The licence signature does not verify"); //$NON-NLS-1$
		}

		final DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
		final LicenseContent result = new LicenseContent();
		result.setIssued(new Date(dataIn.readLong()));
		final long notAfter = dataIn.readLong();
		result.setNotAfter(notAfter > 0 ? new Date(notAfter) : null);
		result.setExtra((LData)new ObjectInputStream(dataIn).readObject());
		content = result;
		return result;
	}

	private static byte[] readBlock(final DataInputStream in) throws IOException, GeneralSecurityException {
		final int length = in.readInt();
		if (length < 0 || length > in.available()) {
			throw new SignatureException("Not a licence file"); //$NON-NLS-1$
		}
		final byte[] block = new byte[length];
		in.readFully(block);
		return block;
	}

	/**
	 * The content of the licence read last, or null when none was read.
	 */
	public LicenseContent getContent() {
		return content;
	}

	/**
	 * The licensee's name as the licence gives it (first, middle and last name), or null when no
	 * licence was read.
	 */
	public String getUserName() {
		if (content == null) {
			return null;
		}
		final LData data = (LData)content.getExtra();
		final StringBuilder name = new StringBuilder();
		for (final String part : new String[] {data.getFirstName(), data.getMiddleName(), data.getLastName()}) {
			if (part != null && !part.isEmpty()) {
				if (name.length() > 0) {
					name.append(' ');
				}
				name.append(part);
			}
		}
		return name.toString();
	}

	/**
	 * The hash of the hardware the licence read last is bound to, in hexadecimal, which names the
	 * licence in support requests; null when no licence was read or it is bound to no hardware.
	 */
	public String getHashKey() {
		if (content == null) {
			return null;
		}
		final byte[] hash = ((LData)content.getExtra()).getHardwareInformationHash();
		return hash != null ? DatatypeConverter.printHexBinary(hash) : null;
	}
}
