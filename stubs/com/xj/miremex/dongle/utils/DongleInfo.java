/*
 * Stand-in for the utilities of the USB licence dongle, a device that is not part of this
 * repository: this machine has no dongle, so there is never anything to read from one.
 */
package com.xj.miremex.dongle.utils;

public final class DongleInfo {

    private DongleInfo() {
    }

    /**
     * @return the information the dongle reports, or null when there is no dongle
     */
    public static String readDongleInfo() {
        return null;
    }
}
