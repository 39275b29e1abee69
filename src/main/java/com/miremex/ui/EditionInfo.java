package com.miremex.ui;

/**
 * The edition of the running product, set at start by ProductEditionSetter.
 */
public final class EditionInfo {

    static int edition;

    private EditionInfo() {
    }

    public static int getEdition() {
        return edition;
    }
}
