package com.miremex.ui;

/**
 * Conversions of the bytes of the licence files.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    /**
     * The int of the first four bytes, most significant first, as DataInput reads it.
     */
    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
