package com.xj.miremex.objectmodel.support;

/**
 * Raised when elements would take a model past a limit of the user's edition or of a library's
 * restriction; its message tells the user which limit.
 */
public class LimitationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LimitationException(String message) {
        super(message);
    }
}
