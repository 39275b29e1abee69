package com.miremex.ui;

import java.io.DataInputStream;

/**
 * The licence data of a licence file for the dongle: the part of the file after its 4-byte
 * header, which gives the step of the licence.
 */
public class LicenseDataReader {

    private final DataInputStream input;

    public LicenseDataReader(DataInputStream input) {
        this.input = input;
    }
}
