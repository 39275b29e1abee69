package com.miremex.ui;

/**
 * A rule on the text of a field made by {@link BasePage#createValidatedText}; the page shows the
 * message while the rule fails.
 */
public abstract class TextValidator {

    private final String message;

    public TextValidator(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public abstract boolean isValid();
}
