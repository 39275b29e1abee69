package com.miremex.ui;

/**
 * Names the signature algorithm with which the product's settings are signed.
 */
interface AlgorithmProvider {

    String getAlgorithmName();
}
