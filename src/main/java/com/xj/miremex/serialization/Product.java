package com.xj.miremex.serialization;

/**
 * The products whose models the serializer writes.
 */
public enum Product {
    Professional,
    Advanced,
    University
}
