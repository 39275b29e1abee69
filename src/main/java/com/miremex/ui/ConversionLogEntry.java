package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One message of a model conversion, about an element of the model or about none.
 */
public class ConversionLogEntry {

    /**
     * How serious a message is; the errors and the warnings are shown with their icons.
     */
    public enum Severity {
        CRITICAL_ERROR,
        ERROR,
        WARNING,
        MINOR_WARNING,
        INFO
    }

    private final Severity severity;
    private final AbstractModelElement element;
    private final String message;

    public ConversionLogEntry(Severity severity, AbstractModelElement element, String message) {
        this.severity = severity;
        this.element = element;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * @return the element the message is about, or null
     */
    public AbstractModelElement getElement() {
        return element;
    }

    public String getMessage() {
        return message;
    }
}
