package com.miremex.ui;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * The settings of a product, trusted only as far as their signatures hold: the signatures are
 * checked by the verifier of {@link #getSignatureVerifier()}, which by default uses the algorithm
 * named by the settings.
 */
class VerifiedSettings {

    private ProductSettings productSettings;

    VerifiedSettings(ProductSettings productSettings) {
        this.productSettings = productSettings;
    }

    public synchronized void setProductSettings(ProductSettings productSettings) {
        this.productSettings = productSettings;
    }

    /**
     * @return a verifier against the key of the current settings' resource, using their
     *         algorithm
     */
    protected synchronized SignatureVerifier getSignatureVerifier() {
        final ProductSettings settings = productSettings;
        return new SignatureVerifier(settings.getResourceSource()) {
            @Override
            protected Signature createSignature() {
                try {
                    return Signature.getInstance(settings.getAlgorithmProvider().getAlgorithmName());
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
