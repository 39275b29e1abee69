package com.miremex.ui;

import java.io.InputStream;

/**
 * A resource of the product bundle that holds the key against which the product's settings are
 * checked: its name, the file it is read from, and the password of the key, if any.
 */
interface ResourceSource {

    String getName();

    /**
     * @return the password of the key, or null for none
     */
    String getKeyPassword();

    String getFileName();

    /**
     * @return a new stream on the resource; the caller closes it
     */
    InputStream openStream();
}
