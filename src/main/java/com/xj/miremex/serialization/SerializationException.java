package com.xj.miremex.serialization;

/**
 * A model, library or import file that cannot be read: it does not parse, or it does not hold
 * what the file kind must hold.
 */
public class SerializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
