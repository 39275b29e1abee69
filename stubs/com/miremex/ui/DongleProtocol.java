/*
 * Stand-in for the protocol of the USB licence dongle, a device that is not part of this
 * repository: this machine has no dongle, so every exchange fails as it does when none is
 * plugged in, and no licence data ever reaches a dongle.
 */
package com.miremex.ui;

import com.xj.miremex.ui.HardwareInfoRequest;

public class DongleProtocol {

    /** The name of the dongle's key, which every exchange with the dongle is made with. */
    public static final String DEFAULT_KEY = "default"; //$NON-NLS-1$

    private static final String NO_DEVICE = "No senselock device present"; //$NON-NLS-1$

    /**
     * @param keyFactory the key to talk to the dongle with
     */
    public DongleProtocol(KeyFactory2 keyFactory) {
    }

    /**
     * Writes the licence data to the dongle.
     *
     * @throws DongleException always, since there is no dongle
     */
    public void process(LicenseDataReader reader) throws DongleException {
        throw new DongleException(NO_DEVICE);
    }

    /**
     * Sends this computer's hardware information to the dongle, which would answer with the
     * session's client key.
     *
     * @throws DongleException always, since there is no dongle
     */
    public void send(HardwareInfoRequest request) throws DongleException {
        throw new DongleException(NO_DEVICE);
    }

    /**
     * Asks the dongle to sign the request's challenge.
     *
     * @throws DongleException always, since there is no dongle
     */
    public void send(SignedRequest request) throws DongleException {
        throw new DongleException(NO_DEVICE);
    }

    /**
     * Asks the dongle for the licence it holds.
     *
     * @throws DongleException always, since there is no dongle
     */
    public void send(LicenseResponse request) throws DongleException {
        throw new DongleException(NO_DEVICE);
    }
}
