package com.miremex.ui;

import java.util.prefs.Preferences;

/**
 * Where the settings of a product are kept and how they are checked: the preference node that
 * stores them, the resource with the key and the algorithm of their signatures.
 */
interface ProductSettings {

    AlgorithmProvider getAlgorithmProvider();

    ResourceSource getResourceSource();

    Preferences getPreferences();

    String getProductName();
}
