package com.miremex.ui;

/**
 * A string kept in packed form. This build holds no way to unpack it: toString gives the packed
 * words in hexadecimal, so a name given this way is found nowhere and a lookup by it fails.
 */
public final class PackedString {

    private final long[] words;

    public PackedString(long[] words) {
        this.words = words.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("packed:"); //$NON-NLS-1$
        for (long word : words) {
            sb.append(Long.toHexString(word));
        }
        return sb.toString();
    }
}
