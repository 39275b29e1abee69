/*
 * Part of the stand-in for the USB licence dongle, a device that is not part of this
 * repository: the key through which the dongle protocol talks to a dongle. It holds the name of
 * the key and no key material.
 */
package com.miremex.ui;

public final class KeyFactory2 {

    private final String keyName;

    private KeyFactory2(String keyName) {
        this.keyName = keyName;
    }

    public static KeyFactory2 forKey(String keyName) {
        return new KeyFactory2(keyName);
    }
}
