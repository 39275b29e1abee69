package com.miremex.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;

/**
 * One attempt at the PIN of the licence dongle, handed to the dongle protocol to check: its data
 * is the PIN, four bytes, or 0 for the first attempt, made before the user is asked for a PIN.
 * The protocol marks the attempt passed when the dongle accepts the PIN or needs none.
 */
class AttemptTracker extends LicenseDataReader {

    /** Set by the dongle protocol when the dongle accepts the attempt. */
    boolean passed;

    /**
     * @param pin the PIN entered, or 0 when none has been asked for yet
     */
    AttemptTracker(int pin) {
        super(new DataInputStream(new ByteArrayInputStream(ByteBuffer.allocate(4).putInt(pin).array())));
    }

    /**
     * @return whether the dongle accepted the attempt; false until it has answered
     */
    boolean isPassed() {
        return passed;
    }
}
