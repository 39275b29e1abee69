package com.miremex.ui;

/**
 * Sets the edition that EditionInfo gives.
 */
public final class ProductEditionSetter {

    private ProductEditionSetter() {
    }

    public static void setEdition(int edition) {
        EditionInfo.edition = edition;
    }
}
