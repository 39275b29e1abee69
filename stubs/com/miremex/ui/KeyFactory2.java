/*
 * Part of the stand-in for the USB licence dongle, a device that is not part of this
 * repository: the key through which the dongle protocol talks to a dongle. With no dongle there
 * is no key to make, so it holds nothing.
 */
package com.miremex.ui;

public final class KeyFactory2 {

    private KeyFactory2() {
    }

    /**
     * @param keyName the name of the dongle's key, such as {@link DongleProtocol#DEFAULT_KEY}
     */
    public static KeyFactory2 forKey(String keyName) {
        return new KeyFactory2();
    }

    /**
     * Whether a dongle with this key is plugged in: never, on this machine.
     */
    public boolean isAvailable() {
        return false;
    }
}
