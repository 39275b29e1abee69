package com.miremex.ui;

import java.security.Signature;

/**
 * Checks signatures against the key of a resource of the product; the kind of signature is
 * given by the subclass.
 */
abstract class SignatureVerifier {

    /** The resource with the key the signatures are checked against. */
    private final ResourceSource resourceSource;

    SignatureVerifier(ResourceSource resourceSource) {
        this.resourceSource = resourceSource;
    }

    /**
     * @return a new signature object of the algorithm the signatures were made with
     */
    protected abstract Signature createSignature();
}
