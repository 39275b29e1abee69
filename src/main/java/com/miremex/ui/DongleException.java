package com.miremex.ui;

/**
 * A failure of an exchange with the licence dongle; the message is the dongle's.
 */
public class DongleException extends Exception {

    private static final long serialVersionUID = 1L;

    public DongleException(String message) {
        super(message);
    }
}
