package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The public key of the licence issuer, which every licence signature is checked with. It is read
 * from license.pub (X.509) beside this class; the product ships that file, this repository does
 * not, so without it no licence is accepted.
 */
public final class PublicKeyProvider {

    private PublicKeyProvider() {
    }

    /**
     * @throws IllegalStateException when the key file is missing or unreadable
     */
    public static PublicKey getPublicKey() {
        try (InputStream in = PublicKeyProvider.class.getResourceAsStream("license.pub")) { //$NON-NLS-1$
            if (in == null) {
                throw new IllegalStateException("The public key of the licence issuer is missing"); //$NON-NLS-1$
            }
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes())); //$NON-NLS-1$
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
