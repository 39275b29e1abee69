/*
 * Turns preference passwords into Base64 text of their DES encryption and back, building a fresh
 * cipher from the fixed key on each call; empty input passes through without touching the cipher.
 */
package com.miremex.ui;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts the passwords kept in the preferences with DES, in Base64 text. The empty string
 * stands for no password and is kept as it is.
 */
public final class DesStringCipher {

    private static final String ALGORITHM = "DES"; //$NON-NLS-1$
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding"; //$NON-NLS-1$
    /**
     * DESKeySpec reads only the first eight bytes of this array as the key.
     */
    private static final byte[] KEY = "MireMexPrefs".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$

    public String encrypt(String text) {
        if (text.isEmpty()) {
            return text;
        }
        byte[] bytes = run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    public String decrypt(String text) {
        if (text.isEmpty()) {
            return text;
        }
        // Malformed Base64 throws IllegalArgumentException from the decoder, and a wrong key or
        // corrupt data fails the padding check inside run.
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Wraps every checked crypto failure so that callers face one unchecked exception
            // type.
            throw new IllegalArgumentException(e);
        }
    }
}
